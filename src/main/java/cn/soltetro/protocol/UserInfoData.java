package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：用户信息（登录结果）
 */
public class UserInfoData implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Every field starts as an empty string, so an object that was never parsed reads as empty
     * rather than null.
     */
    public String user_id = "";
    public String nickname = "";
    public String photo = "";
    public String sex = "";
    public String register_name = "";
    public String resister_password = "";
    public String chatroom_username = "";
    public String chatroom_password = "";
    public String qq_id = "";
    public String qq_token = "";
    public String sina_weibo_id = "";
    public String sina_weibo_token = "";
    public String wechat_id = "";
    public String wechat_token = "";

    /**
     * A null object leaves all fields unchanged. Otherwise each field is overwritten from the key
     * with the same name, spelling included.
     */
    public void parse(JSONObject jo) {
        if (jo != null) {
            user_id = JsonUtils.getString(jo, "user_id");
            nickname = JsonUtils.getString(jo, "nickname");
            photo = JsonUtils.getString(jo, "photo");
            sex = JsonUtils.getString(jo, "sex");
            register_name = JsonUtils.getString(jo, "register_name");
            resister_password = JsonUtils.getString(jo, "resister_password");
            chatroom_username = JsonUtils.getString(jo, "chatroom_username");
            chatroom_password = JsonUtils.getString(jo, "chatroom_password");
            qq_id = JsonUtils.getString(jo, "qq_id");
            qq_token = JsonUtils.getString(jo, "qq_token");
            sina_weibo_id = JsonUtils.getString(jo, "sina_weibo_id");
            sina_weibo_token = JsonUtils.getString(jo, "sina_weibo_token");
            wechat_id = JsonUtils.getString(jo, "wechat_id");
            wechat_token = JsonUtils.getString(jo, "wechat_token");
        }
    }
}
