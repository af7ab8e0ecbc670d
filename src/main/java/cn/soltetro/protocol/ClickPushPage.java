package cn.soltetro.protocol;

import InternetRadio.all.lib.BaseFragmentActivity;

import android.os.Handler;

import cn.soltetro.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：推送点击上报（action=clickPush）
 */
public class ClickPushPage extends BaseProtocolPage {
    private static final long serialVersionUID = 1L;
    public static final int MSG_WHAT_OK = 540;
    public static final int MSG_WHAT_FAIL = 541;
    public static final int MSG_WHAT_DATA_NOT_CHANGE = 542;

    public JSONArray mData;

    public ClickPushPage(UpClickPushData param, Handler msgHandler, BaseFragmentActivity act) {
        // The url is null; only the click-push parameter describes this request.
        super(null, param, msgHandler, act);
        if (mData == null) {
            mData = new JSONArray();
        }
    }

    @Override
    public boolean supportCacheFile() {
        // Click reports are not stored in a cache file.
        return false;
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
        return "clickPush";
    }

    @Override
    public String getExtParam(Object param) {
        // UpClickPushData supplies its own upload string and a String is used as is. Null or any
        // other type sends nothing extra.
        if (param instanceof UpClickPushData) {
            return ((UpClickPushData) param).getUploadString();
        }
        return param instanceof String ? (String) param : "";
    }

    @Override
    public Object parserJson(byte[] reply) {
        // The reply array is kept raw, with no per-item parsing. A null array passes through as
        // null.
        JSONArray array = getJsonArray(reply);
        if (array == null) {
            return null;
        }
        return array;
    }

    @Override
    void setData(Object obj) {
        // obj must be the JSONArray returned by parserJson.
        mData = (JSONArray) obj;
    }
}
