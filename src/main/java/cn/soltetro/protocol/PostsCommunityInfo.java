/*
 * Holds the community a post belongs to, read from a JSON object by parse.
 */
package cn.soltetro.protocol;

import android.text.TextUtils;

import cn.soltetro.utils.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 描述：帖子所属社区的数据
 */
public class PostsCommunityInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    
    /**
     * These fields have no initializers, so they stay null, and is_gaged stays false, until parse
     * runs with a non-null object.
     */
    public String id; //社区id
    public String logo; //社区logo
    public String name; //社区名
    public String post_count; //帖子数量
    public String user_conut; //订阅数量
    public boolean is_gaged; //是否禁言

    public PostsCommunityInfo() {
    }
    
    public void parse(JSONObject jo) {
        if(jo != null) {
            id = JsonUtils.getString(jo, "id");
            logo = JsonUtils.getString(jo, "logo");
            name = JsonUtils.getString(jo, "name");
            post_count = JsonUtils.getString(jo, "post_count");
            user_conut = JsonUtils.getString(jo, "user_conut");
            // Only the exact string "true" sets the flag; any other value, such as "1" or "TRUE",
            // gives false.
            is_gaged = TextUtils.equals("true", JsonUtils.getString(jo, "is_gaged"));
        }
    }

}
