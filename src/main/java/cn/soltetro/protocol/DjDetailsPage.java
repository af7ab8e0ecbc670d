package cn.soltetro.protocol;

import InternetRadio.all.lib.BaseFragmentActivity;

import android.os.Handler;

import cn.soltetro.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：主播详情（action=getDjDetails）
 */
public class DjDetailsPage extends BaseProtocolPage {
    private static final long serialVersionUID = 1L;
    public static final int MSG_WHAT_OK = 240;
    public static final int MSG_WHAT_FAIL = 241;
    public static final int MSG_WHAT_DATA_NOT_CHANGE = 242;

    public ArrayList<DjDetailsPageData> mData;

    public DjDetailsPage(String url, String id, Handler msgHandler, BaseFragmentActivity act) {
        // The dj id is the request parameter and getExtParam turns it into the query.
        super(url, id, msgHandler, act);
        if (mData == null) {
            mData = new ArrayList<DjDetailsPageData>();
        }
    }

    @Override
    public boolean supportCacheFile() {
        // Dj details replies are kept in a cache file.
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
        return "getDjDetails";
    }

    @Override
    public String getExtParam(Object param) {
        // Null or "" sends no extra parameter. Otherwise the value is appended, for example id 123
        // gives "djd=123".
        if (param == null || "".equals(param)) {
            return "";
        }
        return "djd=" + param;
    }

    @Override
    public Object parserJson(byte[] reply) {
        // A null array passes through. Non-object elements are skipped and each object becomes one
        // DjDetailsPageData.
        JSONArray array = getJsonArray(reply);
        if (array == null) {
            return null;
        }
        ArrayList<DjDetailsPageData> list = new ArrayList<DjDetailsPageData>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject jo = JsonUtils.getJsonObject(array, i);
            if (jo != null) {
                DjDetailsPageData item = new DjDetailsPageData();
                item.parse(jo);
                list.add(item);
            }
        }
        return list;
    }

    @Override
    void setData(Object obj) {
        mData = (ArrayList<DjDetailsPageData>) obj;
    }
}
