package cn.soltetro.protocol;

import InternetRadio.all.lib.BaseFragmentActivity;

import android.os.Handler;

import cn.soltetro.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：主播的专辑列表（action=getDjAlbumList）
 */
public class DJAlbumListPage extends BaseProtocolPage {
    private static final long serialVersionUID = 1L;
    public static final int MSG_WHAT_OK = 230;
    public static final int MSG_WHAT_FAIL = 231;
    public static final int MSG_WHAT_DATA_NOT_CHANGE = 232;

    public ArrayList<GeneralBaseData> mData;

    public DJAlbumListPage(String url, UpDjAlbumData param, Handler msgHandler, BaseFragmentActivity act) {
        super(url, param, msgHandler, act);
        if (mData == null) {
            mData = new ArrayList<GeneralBaseData>();
        }
    }

    @Override
    public boolean supportCacheFile() {
        // Album list replies are kept in a cache file.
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
        return "getDjAlbumList";
    }

    @Override
    public String getExtParam(Object param) {
        if (param instanceof UpDjAlbumData) {
            return ((UpDjAlbumData) param).getUploadString();
        }
        return param instanceof String ? (String) param : "";
    }

    @Override
    public Object parserJson(byte[] reply) {
        JSONArray array = getJsonArray(reply);
        if (array == null) {
            return null;
        }
        ArrayList<GeneralBaseData> list = new ArrayList<GeneralBaseData>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject jo = JsonUtils.getJsonObject(array, i);
            // Entries that are not JSON objects are skipped.
            if (jo == null) {
                continue;
            }
            // A string type of "more" marks the paging entry and becomes a MoreData. Every other
            // entry goes to parserGeneralListPageData, which adds what it parses to list. The
            // reply order is kept.
            if ("more".equals(JsonUtils.getString(jo, "type"))) {
                MoreData more = new MoreData();
                more.parse(jo);
                list.add(more);
            } else {
                GeneralListPage.parserGeneralListPageData(jo, list);
            }
        }
        return list;
    }

    @Override
    void setData(Object obj) {
        // Unchecked cast: obj must be the list built by parserJson.
        mData = (ArrayList<GeneralBaseData>) obj;
    }
}
