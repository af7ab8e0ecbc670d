package cn.soltetro.protocol;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：主播数据（type 4）
 */
public class DjData extends GeneralBaseData {
    private static final long serialVersionUID = 1L;
    public String nickname = "";
    public String user_photo = "";
    public String followers_count = "";
    public String listened_count = "";

    public DjData() {
        type = 4;
    }

    @Override
    public void parse(JSONObject jo) {
        if (jo != null) {
            // super.parse runs first so that name and logo are filled before the fallbacks below
            // use them.
            super.parse(jo);
            nickname = JsonUtils.getString(jo, "nickname");
            // An empty nickname falls back to name, and an empty user_photo falls back to logo.
            if (nickname.length() == 0) {
                nickname = name;
            }
            user_photo = JsonUtils.getString(jo, "user_photo");
            if (user_photo.length() == 0) {
                user_photo = logo;
            }
            followers_count = JsonUtils.getString(jo, "followers_count");
            listened_count = JsonUtils.getString(jo, "listened_count");
        }
    }

    @Override
    public String getKey() {
        // The key uses id only, so the same dj reached through different urls counts as one item.
        return "dj_" + id;
    }
}
