package cn.soltetro.protocol;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：记录（type 39）
 */
public class RecordData extends GeneralBaseData {
    private static final long serialVersionUID = 1L;

    public RecordData() {
        type = 39;
    }

    @Override
    public String getKey() {
        // The key joins id and url. For example, id "5" with url "a" gives "RecordData_5_a".
        return "RecordData_" + id + "_" + url;
    }
}
