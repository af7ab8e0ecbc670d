package cn.soltetro.protocol;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：社区分类（type 37）
 */
public class CategoryCommunity extends GeneralBaseData {
    private static final long serialVersionUID = 1L;

    /**
     * Type 37. The key includes the url, so items sharing an id stay distinct.
     */
    public CategoryCommunity() {
        type = 37;
    }

    @Override
    public String getKey() {
        return "CategoryCommunity_" + id + "_" + url;
    }
}
