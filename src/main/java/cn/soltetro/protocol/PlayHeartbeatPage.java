/*
 * Uploads a play heartbeat through the playHeartbeat action and reads back how many seconds to
 * wait before the next one. getExtParam serializes an UploadPlayHeartbeatData, and parserJson
 * stores the server's interval, raised to at least 60, in the interval field. setData stores
 * nothing, so callers read interval directly. Responses are not cached to file.
 */
package cn.soltetro.protocol;

import InternetRadio.all.lib.BaseFragmentActivity;

import android.os.Handler;

import cn.soltetro.utils.AppLog;
import cn.soltetro.utils.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：上传播放心跳并返回下一次延时时间
 */
public class PlayHeartbeatPage extends BaseProtocolPage {
    private static final long serialVersionUID = 1L;
    public static final int MSG_WHAT_OK = 410;
    public static final int MSG_WHAT_FAIL = MSG_WHAT_OK + 1;
    public static final int MSG_WHAT_DATA_NOT_CHANGE = MSG_WHAT_FAIL + 1;
    /**
     * Keeps its previous value when a response holds no JSON array.
     */
    public int interval = 60;  //单位是s，默认值

    public PlayHeartbeatPage(Handler handler, BaseFragmentActivity baseActivity) {
        super(null, null, handler, baseActivity);
    }

    @Override
    public boolean supportCacheFile() {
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
        return "playHeartbeat";
    }

    @Override
    public String getExtParam(Object data) {
        String param = "";
        if(data != null) {
            // Non-null data must be an UploadPlayHeartbeatData; null sends an empty parameter.
            param = ((UploadPlayHeartbeatData)data).getUploadString();
        }
        return param;
    }

    public Object parserJson(byte[] data) {
        JSONArray ja = getJsonArray(data);
        if (ja != null) { //interval 单位为秒，最小60
            // Only the first array element is read.
            JSONObject jo = JsonUtils.getJsonObject(ja, 0);
            interval = JsonUtils.getInt(jo, "interval");
            AppLog.debug("printMe " + getClass().getName() + " interval: " + interval);
            // A server value of 30 becomes 60, while 120 stays 120.
            if(interval < 60) {
                interval = 60;
            }
        }
        // Returns the raw array, or null when none was parsed.
        return ja;
    }
    
    void setData(Object obj) {
    }
}
