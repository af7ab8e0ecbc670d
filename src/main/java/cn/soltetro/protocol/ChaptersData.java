package cn.soltetro.protocol;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：专辑章节数据（type 7）
 */
public class ChaptersData extends GeneralBaseData {
    private static final long serialVersionUID = 1L;
    /** 所属专辑 */
    public AlbumData album;
    /** 章节序号 */
    public String nums = "";
    /** 下载所需积分，99999 表示不可下载 */
    public int download_point;
    /** 点赞数 */
    public int apraise_count;

    public ChaptersData() {
        type = 7;
    }

    @Override
    public void parse(JSONObject jo) {
        if (jo != null) {
            super.parse(jo);
            nums = JsonUtils.getString(jo, "nums");
            download_point = JsonUtils.getInt(jo, "download_point");
            apraise_count = JsonUtils.getInt(jo, "apraise_count");
            JSONObject a = jo.optJSONObject("album");
            // Without an "album" object, album keeps its previous value, which is null on a fresh
            // instance.
            if (a != null) {
                album = new AlbumData();
                album.parse(a);
            }
        }
    }

    public void addApraise() {
        apraise_count++;
    }

    public void deleteApraise() {
        // Never goes below zero. addApraise has no upper bound.
        if (apraise_count > 0) {
            apraise_count--;
        }
    }

    @Override
    public String getKey() {
        // Only id forms the key, so the same chapter from any url maps to one key.
        return "chapter_" + id;
    }
}
