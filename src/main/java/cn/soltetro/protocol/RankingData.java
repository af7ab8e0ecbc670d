package cn.soltetro.protocol;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：排行列表（type 34）
 */
public class RankingData extends GeneralBaseData {
    private static final long serialVersionUID = 1L;

    public RankingData() {
        type = 34;
    }

    @Override
    public String getKey() {
        // Id and url together form the key, so one id under two urls gives two keys.
        return "RankingData_" + id + "_" + url;
    }
}
