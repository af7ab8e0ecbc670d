package cn.soltetro.protocol;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：专题分类（type 22）
 */
public class CategorySpecial extends GeneralBaseData {
    private static final long serialVersionUID = 1L;

    /**
     * Type 22. The key includes the url, so items sharing an id stay distinct.
     */
    public CategorySpecial() {
        type = 22;
    }

    @Override
    public String getKey() {
        return "CategorySpecial_" + id + "_" + url;
    }
}
