package cn.soltetro.protocol;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：关闭并打开内链（type 44）
 */
public class CloseAndInLinkData extends GeneralBaseData {
    private static final long serialVersionUID = 1L;

    public CloseAndInLinkData() {
        // In GeneralBaseData.onClick, type 44 opens url as a web page, like an in-link. An empty
        // url opens nothing.
        type = 44;
    }

    @Override
    public String getKey() {
        return "CloseAndInLinkData_" + id + "_" + url;
    }
}
