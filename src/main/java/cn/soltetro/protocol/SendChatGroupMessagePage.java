package cn.soltetro.protocol;

import InternetRadio.all.lib.BaseFragmentActivity;

import android.os.Handler;

import cn.soltetro.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：发送聊天室消息（服务器记录）（action=sendChatGroupMessage）
 */
public class SendChatGroupMessagePage extends BaseProtocolPage {
    private static final long serialVersionUID = 1L;
    /**
     * Keep these three codes distinct from those of other protocols reporting to the same Handler.
     */
    public static final int MSG_WHAT_OK = 730;
    public static final int MSG_WHAT_FAIL = 731;
    public static final int MSG_WHAT_DATA_NOT_CHANGE = 732;

    public JSONArray mData;

    public SendChatGroupMessagePage(String url, UpChatGroupMessageParam param, Handler msgHandler, BaseFragmentActivity act) {
        super(url, param, msgHandler, act);
        // A value set while the base constructor ran is kept. Otherwise it starts as an empty
        // array.
        if (mData == null) {
            mData = new JSONArray();
        }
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
        return "sendChatGroupMessage";
    }

    @Override
    public String getExtParam(Object param) {
        // An UpChatGroupMessageParam sends its upload string and a plain String goes as is.
        // Anything else sends nothing.
        if (param instanceof UpChatGroupMessageParam) {
            return ((UpChatGroupMessageParam) param).getUploadString();
        }
        return param instanceof String ? (String) param : "";
    }

    @Override
    public Object parserJson(byte[] reply) {
        JSONArray array = getJsonArray(reply);
        if (array == null) {
            return null;
        }
        // The reply array is kept as is, without parsing into objects.
        return array;
    }

    @Override
    void setData(Object obj) {
        mData = (JSONArray) obj;
    }
}
