package cn.soltetro.protocol;

import InternetRadio.all.lib.BaseFragmentActivity;

import android.os.Handler;

import cn.soltetro.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：聊天室成员进出上报（action=chatRoomMember）
 */
public class ChatRoomMemberPage extends BaseProtocolPage {
    private static final long serialVersionUID = 1L;
    public static final int MSG_WHAT_OK = 740;
    public static final int MSG_WHAT_FAIL = 741;
    public static final int MSG_WHAT_DATA_NOT_CHANGE = 742;

    public JSONArray mData;

    public ChatRoomMemberPage(String url, Object param, Handler msgHandler, BaseFragmentActivity act) {
        super(url, param, msgHandler, act);
        // Never null after construction. This page has no cache, so setData did not run during
        // super().
        if (mData == null) {
            mData = new JSONArray();
        }
    }

    @Override
    public boolean supportCacheFile() {
        // No cache: every report goes to the server, and the data-not-changed message is never
        // sent.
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
        return "chatRoomMember";
    }

    @Override
    public String getExtParam(Object param) {
        // An UpChatRoomMemberData builds its own query string and a String is sent as it is. Other
        // values add nothing.
        if (param instanceof UpChatRoomMemberData) {
            return ((UpChatRoomMemberData) param).getUploadString();
        }
        return param instanceof String ? (String) param : "";
    }

    @Override
    public Object parserJson(byte[] reply) {
        JSONArray array = getJsonArray(reply);
        if (array == null) {
            return null;
        }
        // The result array is kept as raw JSON with no further parsing. A failed envelope returns
        // null, which sends the error message.
        return array;
    }

    @Override
    void setData(Object obj) {
        mData = (JSONArray) obj;
    }
}
