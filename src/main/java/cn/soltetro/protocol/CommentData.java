package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：评论：评论人与内容（moryType 为评论类型）
 */
public class CommentData extends BaseData {
    private static final long serialVersionUID = 1L;
    /**
     * Fields start as "" so a comment that is never parsed shows blank text rather than null.
     */
    public String nickname = "";
    public String user_photo = "";
    public String content = "";
    public String comment_time = "";
    public String moryType = "";

    public void parse(JSONObject jo) {
        if (jo != null) {
            super.parse(jo);
            // "id" is read again after super.parse, so this value replaces whatever BaseData.parse
            // stored.
            id = JsonUtils.getString(jo, "id");
            nickname = JsonUtils.getString(jo, "nickname");
            user_photo = JsonUtils.getString(jo, "user_photo");
            content = JsonUtils.getString(jo, "content");
            comment_time = JsonUtils.getString(jo, "comment_time");
            moryType = JsonUtils.getString(jo, "moryType");
        }
    }
}
