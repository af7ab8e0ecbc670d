package cn.soltetro.protocol;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：收藏的电台入口（首页收藏行）
 */
public class RadioCollectData extends GeneralBaseData {
    private static final long serialVersionUID = 1L;

    public RadioCollectData() {
        type = 35;
    }

    @Override
    public String getKey() {
        // Id and url together form the key, so one id under two urls gives two keys.
        return "RadioCollectData_" + id + "_" + url;
    }
}
