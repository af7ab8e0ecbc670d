package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：用户积分信息
 */
public class TastUserInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String user_id = "";
    public String nickname = "";
    public String total_points = "";
    public String level = "";
    public String sign_days = "";

    public void parse(JSONObject jo) {
        // A null object leaves the previous values in place. Otherwise every field is overwritten
        // from the reply, all as strings.
        if (jo != null) {
            user_id = JsonUtils.getString(jo, "user_id");
            nickname = JsonUtils.getString(jo, "nickname");
            total_points = JsonUtils.getString(jo, "total_points");
            level = JsonUtils.getString(jo, "level");
            sign_days = JsonUtils.getString(jo, "sign_days");
        }
    }
}
