package cn.soltetro.protocol;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：节目单分类（type 23）
 */
public class CategorySchedule extends GeneralBaseData {
    private static final long serialVersionUID = 1L;

    /**
     * Type 23. The key includes the url, so items sharing an id stay distinct.
     */
    public CategorySchedule() {
        type = 23;
    }

    @Override
    public String getKey() {
        return "CategorySchedule_" + id + "_" + url;
    }
}
