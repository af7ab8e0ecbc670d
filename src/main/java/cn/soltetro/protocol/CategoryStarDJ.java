package cn.soltetro.protocol;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：明星主播分类（type 21）
 */
public class CategoryStarDJ extends GeneralBaseData {
    private static final long serialVersionUID = 1L;

    /**
     * Type 21. The key includes the url, so items sharing an id stay distinct.
     */
    public CategoryStarDJ() {
        type = 21;
    }

    @Override
    public String getKey() {
        return "CategoryStarDJ_" + id + "_" + url;
    }
}
