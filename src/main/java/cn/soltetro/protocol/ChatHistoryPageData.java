package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：聊天室历史消息的一条
 */
public class ChatHistoryPageData implements Serializable {
    private static final long serialVersionUID = 1L;
    public String msg_id = "";
    public String msg_info = "";
    public String msg_time = "";
    public String radio_id = "";
    public String radio_name = "";
    public String radio_url = "";
    public String radio_logo_url = "";
    public String username = "";
    public String usernickname = "";
    public String userphoto = "";
    public String usersex = "";

    /**
     * Every field, time and sex included, is kept as a string. A null object leaves the previous
     * values, which start as "".
     */
    public void parse(JSONObject jo) {
        if (jo != null) {
            msg_id = JsonUtils.getString(jo, "msg_id");
            msg_info = JsonUtils.getString(jo, "msg_info");
            msg_time = JsonUtils.getString(jo, "msg_time");
            radio_id = JsonUtils.getString(jo, "radio_id");
            radio_name = JsonUtils.getString(jo, "radio_name");
            radio_url = JsonUtils.getString(jo, "radio_url");
            radio_logo_url = JsonUtils.getString(jo, "radio_logo_url");
            username = JsonUtils.getString(jo, "username");
            usernickname = JsonUtils.getString(jo, "usernickname");
            userphoto = JsonUtils.getString(jo, "userphoto");
            usersex = JsonUtils.getString(jo, "usersex");
        }
    }
}
