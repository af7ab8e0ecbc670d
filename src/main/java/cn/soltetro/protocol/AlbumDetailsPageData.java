package cn.soltetro.protocol;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：专辑详情（album_play，type 11）：专辑与一页章节
 * JSON: {"album":{..},"chapters":[chapter.., {"type":"more","next_page":"2"}]}
 */
public class AlbumDetailsPageData extends GeneralBaseData {
    private static final long serialVersionUID = 1L;
    public AlbumChaptersListData mData = new AlbumChaptersListData();

    public AlbumDetailsPageData() {
        type = 11;
    }

    @Override
    public void parse(JSONObject jo) {
        if (jo != null) {
            super.parse(jo);
            // Replaced on every parse so chapters from an earlier parse are not kept.
            mData = new AlbumChaptersListData();
            JSONObject a = jo.optJSONObject("album");
            AlbumData album = new AlbumData();
            // Without an "album" object, the album fields are read from the top-level object
            // itself.
            if (a != null) {
                album.parse(a);
            } else {
                album.parse(jo);
            }
            mData.album = album;
            JSONArray ja = jo.optJSONArray("chapters");
            if (ja != null) {
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject item = ja.optJSONObject(i);
                    if (item == null) {
                        continue;
                    }
                    // A "more" entry is a paging marker, not a chapter. If several appear, the
                    // last one wins.
                    if ("more".equals(JsonUtils.getString(item, "type"))) {
                        MoreData more = new MoreData();
                        more.parse(item);
                        mData.moreData = more;
                    } else {
                        ChaptersData chapter = new ChaptersData();
                        chapter.parse(item);
                        // Set after parse, so it overrides any type parse read. Every chapter
                        // shares the one AlbumData instance.
                        chapter.type = 7;
                        chapter.album = album;
                        mData.mList.add(chapter);
                    }
                }
            }
        }
    }

    @Override
    public String getKey() {
        return "album_details_" + id;
    }
}
