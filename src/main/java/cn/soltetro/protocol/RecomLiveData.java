package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：直播页“推荐节目”：{"contents":[内容..]}
 */
public class RecomLiveData implements Serializable {
    private static final long serialVersionUID = 1L;
    public ArrayList<ContentBaseData> contentList = new ArrayList<ContentBaseData>();

    public void parse(JSONObject jo) {
        // Cleared before the null check, so a null object leaves an empty list rather than old
        // contents.
        contentList = new ArrayList<ContentBaseData>();
        if (jo == null) {
            return;
        }
        JSONArray ja = jo.optJSONArray("contents");
        if (ja != null) {
            for (int i = 0; i < ja.length(); i++) {
                ContentBaseData c = ContentBaseData.parseContent(ja.optJSONObject(i));
                // Contents that parseContent rejects are skipped.
                if (c != null) {
                    contentList.add(c);
                }
            }
        }
    }
}
