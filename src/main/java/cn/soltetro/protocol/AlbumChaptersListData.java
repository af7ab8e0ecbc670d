package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：专辑章节播放列表（type 2），按页从服务器获取
 */
public class AlbumChaptersListData extends BaseListData {
    private static final long serialVersionUID = 1L;
    public AlbumData album = new AlbumData();
    /** 当前页码（从1开始） */
    public int pageNumber = 1;
    /** 总页数 */
    public int allNumber = 1;
    /** 下一页标记（MoreData），没有下一页时为 null */
    public GeneralBaseData moreData;
    /** 刷新章节用的专辑详情地址 */
    public String refreshUrl = "";

    public AlbumChaptersListData() {
        type = 2;
    }

    /**
     * This wraps one chapter as a one-item list, and playIndex 0 selects it. data must not be
     * null. A null album replaces the default AlbumData and leaves refreshUrl as "".
     */
    public static AlbumChaptersListData createListData(ChaptersData data) {
        AlbumChaptersListData list = new AlbumChaptersListData();
        list.album = data.album;
        list.mList.add(data);
        list.playIndex = 0;
        if (data.album != null) {
            list.refreshUrl = data.album.url;
        }
        return list;
    }
}
