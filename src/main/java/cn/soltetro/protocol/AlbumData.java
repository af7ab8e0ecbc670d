package cn.soltetro.protocol;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：专辑数据（type 6）
 */
public class AlbumData extends GeneralBaseData {
    private static final long serialVersionUID = 1L;
    public String author = "";
    /** 章节总数 */
    public String chapters_count = "0";
    /** 章节排序 asc/desc */
    public String sort_by = "";
    /** 订阅人数 */
    public int collectionCount;
    public String comment_count = "0";
    /** 收听量（显示文本） */
    public String listened_count = "";
    /** 收听量（数值） */
    public long listened_count_;
    public long uptime;
    /** 专辑所属社区 */
    public ArrayList<PostsCommunityInfo> communityInfoList = new ArrayList<PostsCommunityInfo>();
    /** 专辑主播 */
    public ArrayList<DjData> ownerList = new ArrayList<DjData>();

    public AlbumData() {
        type = 6;
    }

    @Override
    public void parse(JSONObject jo) {
        // A null object leaves every field unchanged.
        if (jo != null) {
            super.parse(jo);
            author = JsonUtils.getString(jo, "author");
            chapters_count = JsonUtils.getString(jo, "chapters_count");
            // An empty or missing count becomes "0".
            if (chapters_count.length() == 0) {
                chapters_count = "0";
            }
            sort_by = JsonUtils.getString(jo, "sort_by");
            collectionCount = JsonUtils.getInt(jo, "collection_count");
            comment_count = JsonUtils.getString(jo, "comment_count");
            if (comment_count.length() == 0) {
                comment_count = "0";
            }
            listened_count = JsonUtils.getString(jo, "listened_count");
            // The count is kept both as display text and as a number parsed from that text.
            listened_count_ = CommUtils.stringToLong(listened_count);
            uptime = CommUtils.stringToLong(JsonUtils.getString(jo, "uptime"));
            // Lists are replaced on each parse, not appended to, so parsing again does not
            // duplicate entries.
            communityInfoList = new ArrayList<PostsCommunityInfo>();
            JSONArray ja = jo.optJSONArray("community");
            if (ja != null) {
                for (int i = 0; i < ja.length(); i++) {
                    // Array entries that are not objects are skipped.
                    JSONObject item = ja.optJSONObject(i);
                    if (item != null) {
                        PostsCommunityInfo info = new PostsCommunityInfo();
                        info.parse(item);
                        communityInfoList.add(info);
                    }
                }
            }
            ownerList = new ArrayList<DjData>();
            // "owner" wins whenever it is an array, even an empty one. "dj" is read only when
            // "owner" is missing or not an array.
            ja = jo.optJSONArray("owner");
            if (ja == null) {
                ja = jo.optJSONArray("dj");
            }
            if (ja != null) {
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject item = ja.optJSONObject(i);
                    if (item != null) {
                        DjData dj = new DjData();
                        dj.parse(item);
                        ownerList.add(dj);
                    }
                }
            }
        }
    }

    /** 专辑社区id，没有社区时为空 */
    public String getAlbumCommunityID() {
        if (communityInfoList != null && communityInfoList.size() > 0) {
            // Only the first community counts.
            return communityInfoList.get(0).id;
        }
        return "";
    }

    /** 专辑主播，没有时为 null */
    public DjData getAlbumDJData() {
        if (ownerList != null && ownerList.size() > 0) {
            return ownerList.get(0);
        }
        return null;
    }

    @Override
    public String getKey() {
        // The key uses only the id, unlike AlbumCollectData which also includes the url.
        return "album_" + id;
    }
}
