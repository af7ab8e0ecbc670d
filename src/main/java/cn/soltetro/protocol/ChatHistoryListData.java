package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：聊天室历史记录的一页：{"next":"true|false","list":[..]}
 */
public class ChatHistoryListData implements Serializable {
    private static final long serialVersionUID = 1L;
    public ArrayList<ChatHistoryPageData> mData = new ArrayList<ChatHistoryPageData>();
    /** 是否还有更早的记录："true"/"false" */
    public String next = "false";

    public void parse(JSONObject jo) {
        // A null object leaves next and mData as they were.
        if (jo != null) {
            next = JsonUtils.getString(jo, "next");
            // An empty next is read as "false", so callers stop paging.
            if (next.length() == 0) {
                next = "false";
            }
            // A new list on each parse, so items from an earlier parse are not kept. Non-object
            // entries are skipped.
            mData = new ArrayList<ChatHistoryPageData>();
            JSONArray ja = jo.optJSONArray("list");
            if (ja != null) {
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject item = ja.optJSONObject(i);
                    if (item != null) {
                        ChatHistoryPageData d = new ChatHistoryPageData();
                        d.parse(item);
                        mData.add(d);
                    }
                }
            }
        }
    }
}
