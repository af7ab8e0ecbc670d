package cn.soltetro.protocol;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：分类数据（type 1/26）
 */
public class CategoryData extends GeneralBaseData {
    private static final long serialVersionUID = 1L;

    /**
     * Defaults to type 1. The key includes the url, so items sharing an id stay distinct.
     */
    public CategoryData() {
        type = 1;
    }

    @Override
    public String getKey() {
        return "CategoryData_" + id + "_" + url;
    }
}
