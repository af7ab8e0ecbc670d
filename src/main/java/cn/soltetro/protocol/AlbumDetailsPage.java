package cn.soltetro.protocol;

import InternetRadio.all.lib.BaseFragmentActivity;

import android.os.Handler;

import cn.soltetro.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：专辑详情：专辑信息与一页章节（action=getAlbumDetails）
 */
public class AlbumDetailsPage extends BaseProtocolPage {
    private static final long serialVersionUID = 1L;
    public static final int MSG_WHAT_OK = 200;
    public static final int MSG_WHAT_FAIL = 201;
    public static final int MSG_WHAT_DATA_NOT_CHANGE = 202;

    public ArrayList<AlbumDetailsPageData> mData;

    public AlbumDetailsPage(String url, UploadAlbumData param, Handler msgHandler, BaseFragmentActivity act, boolean loadCache) {
        super(url, param, msgHandler, act, loadCache);
        // The base constructor may already have set mData from the cache file. mData has no
        // initializer because one would run after super() and wipe that cached list.
        if (mData == null) {
            mData = new ArrayList<AlbumDetailsPageData>();
        }
    }

    @Override
    public boolean supportCacheFile() {
        return true;
    }

    @Override
    public int getMsgWhatOk() {
        return MSG_WHAT_OK;
    }

    @Override
    public int getMsgWhatError() {
        return MSG_WHAT_FAIL;
    }

    @Override
    public int getMsgWhatDataNotChange() {
        return MSG_WHAT_DATA_NOT_CHANGE;
    }

    @Override
    public String getActionName() {
        return "getAlbumDetails";
    }

    @Override
    public String getExtParam(Object param) {
        // An UploadAlbumData builds its own query string and a String is sent as it is. Anything
        // else, null included, adds no parameters.
        if (param instanceof UploadAlbumData) {
            return ((UploadAlbumData) param).getUploadString();
        }
        return param instanceof String ? (String) param : "";
    }

    @Override
    public Object parserJson(byte[] reply) {
        JSONArray array = getJsonArray(reply);
        // Null covers bad JSON and an errcode other than 100000; the base class then sends the
        // error message. Array entries that are not objects are skipped.
        if (array == null) {
            return null;
        }
        ArrayList<AlbumDetailsPageData> list = new ArrayList<AlbumDetailsPageData>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject jo = JsonUtils.getJsonObject(array, i);
            if (jo != null) {
                AlbumDetailsPageData item = new AlbumDetailsPageData();
                item.parse(jo);
                list.add(item);
            }
        }
        return list;
    }

    @Override
    void setData(Object obj) {
        mData = (ArrayList<AlbumDetailsPageData>) obj;
        // uptime comes only from the first item's album. An empty list, or one whose first album
        // is null, keeps the previous uptime.
        if (mData.size() > 0 && mData.get(0).mData.album != null) {
            uptime = mData.get(0).mData.album.uptime;
        }
    }

    /** 专辑的更新时间（最近一次结果中的专辑 uptime） */
    public long uptime;
}
