/*
 * Sends play-heartbeat log statistics through the playHeartbeatLog action; only the upload
 * matters. getExtParam turns the UpPlayHeartBeatLogPageData it receives into the request
 * parameter, parserJson throws away the response content, and setData stores the result in mData.
 * File caching is enabled, and results are reported with message codes 650, 651 and 652.
 */
package cn.soltetro.protocol;

import InternetRadio.all.lib.BaseFragmentActivity;

import android.os.Handler;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 描述：播放心跳日志数据统计，不需要返回，只要传过去就可以了
 */
public class PlayHeartBeatLogPage extends BaseProtocolPage {
    private static final long serialVersionUID = 1L;
    public static final int MSG_WHAT_OK = 650;
    public static final int MSG_WHAT_FAIL = MSG_WHAT_OK + 1;
    public static final int MSG_WHAT_DATA_NOT_CHANGE = MSG_WHAT_FAIL + 1;
    public ArrayList<String> mData;

    public PlayHeartBeatLogPage(UpPlayHeartBeatLogPageData data,
            Handler handler, BaseFragmentActivity baseActivity) {
        super(null, data, handler, baseActivity);
        // Makes sure mData is a list after construction, in case the parent constructor left it
        // unset.
        if(mData == null) {
            mData = new ArrayList<String>();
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
        return "playHeartbeatLog";
    }

    @Override
    public String getExtParam(Object data) {
        String param = "";
        if(data != null) {
            // Any non-null argument must be an UpPlayHeartBeatLogPageData, or the cast throws
            // ClassCastException; null sends an empty parameter.
            param = ((UpPlayHeartBeatLogPageData)data).getUploadString();
        }
        return param;
    }

    public Object parserJson(byte[] data) {
        JSONArray ja = getJsonArray(data);
        ArrayList<String> list = null;
        // The array's elements are ignored: a parsed array yields an empty list and a missing one
        // yields null.
        if (ja != null) {
            list = new ArrayList<String>();
        }
        return list;
    }
    
    void setData(Object obj) {
        // Unchecked cast; obj is expected to be the list that parserJson returned, which may be
        // null.
        mData = (ArrayList<String>)obj;
    }
}
