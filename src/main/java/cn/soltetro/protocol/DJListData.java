package cn.soltetro.protocol;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：主播列表（type 24）
 */
public class DJListData extends GeneralBaseData {
    private static final long serialVersionUID = 1L;

    public DJListData() {
        // Type 24 has no case in GeneralBaseData.onClick, so a click goes to
        // ActivityNavigator.openGeneralData.
        type = 24;
    }

    @Override
    public String getKey() {
        return "DJListData_" + id + "_" + url;
    }
}
