package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：好友
 */
public class FriendsPageData implements Serializable {
    private static final long serialVersionUID = 1L;
    public String user_id = "";
    public String nickname = "";
    public String user_photo = "";
    public String sex = "";

    /**
     * Reads only these four keys. A null jo leaves every field at "".
     */
    public void parse(JSONObject jo) {
        if (jo != null) {
            user_id = JsonUtils.getString(jo, "user_id");
            nickname = JsonUtils.getString(jo, "nickname");
            user_photo = JsonUtils.getString(jo, "user_photo");
            sex = JsonUtils.getString(jo, "sex");
        }
    }
}
