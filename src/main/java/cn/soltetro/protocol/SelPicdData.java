package cn.soltetro.protocol;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：选图（type 41）
 */
public class SelPicdData extends GeneralBaseData {
    private static final long serialVersionUID = 1L;

    public SelPicdData() {
        type = 41;
    }

    @Override
    public String getKey() {
        // The key joins id and url, so two items with the same pair share a key.
        return "SelPicdData_" + id + "_" + url;
    }
}
