package cn.soltetro.protocol;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：推荐、更多（type 20/33）
 */
public class CategoryRecommend extends GeneralBaseData {
    private static final long serialVersionUID = 1L;

    /**
     * Defaults to type 20. The key includes the url, so items sharing an id stay distinct.
     */
    public CategoryRecommend() {
        type = 20;
    }

    @Override
    public String getKey() {
        return "CategoryRecommend_" + id + "_" + url;
    }
}
