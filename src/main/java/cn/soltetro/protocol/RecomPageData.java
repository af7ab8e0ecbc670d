package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：推荐页数据（推荐、排行、专题）：{"title":{"text","special_type"},"list":[行..]}
 */
public class RecomPageData implements Serializable {
    private static final long serialVersionUID = 1L;

    public static class Title implements Serializable {
        private static final long serialVersionUID = 1L;
        public String text = "";
        /** "special" 表示专题 */
        public String special_type = "";
    }

    public ArrayList<RecomBaseData> dataList = new ArrayList<RecomBaseData>();
    public Title title = new Title();
    /** 下一页页码，没有更多时为空 */
    public String next_page = "";

    public void parse(JSONObject jo) {
        if (jo == null) {
            return;
        }
        JSONObject t = JsonUtils.getJsonObject(jo, "title");
        // Title is reset even when the reply has none, so old text does not outlive a new parse.
        title = new Title();
        if (t != null) {
            title.text = JsonUtils.getString(t, "text");
            title.special_type = JsonUtils.getString(t, "special_type");
        }
        next_page = JsonUtils.getString(jo, "next_page");
        // Replaced, not appended to; rows that parseRow rejects are skipped.
        dataList = new ArrayList<RecomBaseData>();
        JSONArray ja = jo.optJSONArray("list");
        if (ja != null) {
            for (int i = 0; i < ja.length(); i++) {
                RecomBaseData row = RecomBaseData.parseRow(ja.optJSONObject(i));
                if (row != null) {
                    dataList.add(row);
                }
            }
        }
    }

    /** 把服务器回复的 result 数组解析为一页；没有数组时为 null */
    static RecomPageData parseArray(JSONArray array) {
        if (array == null) {
            return null;
        }
        RecomPageData page = new RecomPageData();
        // Only the first element is read and the rest are ignored; an empty array gives an empty
        // page, not null.
        if (array.length() > 0) {
            page.parse(array.optJSONObject(0));
        }
        return page;
    }
}
