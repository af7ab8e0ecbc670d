package cn.soltetro.protocol;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：社区信息（type 45）
 */
public class CommunityInfoData extends GeneralBaseData {
    private static final long serialVersionUID = 1L;

    public CommunityInfoData() {
        // In GeneralBaseData.onClick, type 45 opens url as a web page. An empty url opens nothing.
        type = 45;
    }

    @Override
    public String getKey() {
        return "CommunityInfoData_" + id + "_" + url;
    }
}
