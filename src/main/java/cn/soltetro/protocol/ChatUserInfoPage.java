package cn.soltetro.protocol;

import InternetRadio.all.lib.BaseFragmentActivity;

import android.os.Handler;

import cn.soltetro.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：聊天用户信息（聊天室账号）（action=getChatUserInfo）
 */
public class ChatUserInfoPage extends BaseProtocolPage {
    private static final long serialVersionUID = 1L;
    public static final int MSG_WHAT_OK = 1340;
    public static final int MSG_WHAT_FAIL = 1341;
    public static final int MSG_WHAT_DATA_NOT_CHANGE = 1342;

    public ArrayList<UserInfoData> mData;

    public ChatUserInfoPage(String url, Handler msgHandler, BaseFragmentActivity act) {
        super(url, null, msgHandler, act);
        // mData has no initializer, so a value set through setData during the super constructor is
        // kept. Only a still-null field gets an empty list, so readers never see null before the
        // first reply.
        if (mData == null) {
            mData = new ArrayList<UserInfoData>();
        }
    }

    @Override
    public boolean supportCacheFile() {
        // Replies for this action are not kept in a cache file.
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
        return "getChatUserInfo";
    }

    @Override
    public String getExtParam(Object param) {
        // A structured parameter builds its own upload string and a raw String is passed as is.
        // Anything else, including null, adds no extra parameter.
        if (param instanceof UpChatUserInfoData) {
            return ((UpChatUserInfoData) param).getUploadString();
        }
        return param instanceof String ? (String) param : "";
    }

    @Override
    public Object parserJson(byte[] reply) {
        JSONArray array = getJsonArray(reply);
        // A null array from getJsonArray is returned unchanged. Elements that are not JSON objects
        // are skipped, so the list can be shorter than the reply array.
        if (array == null) {
            return null;
        }
        ArrayList<UserInfoData> list = new ArrayList<UserInfoData>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject jo = JsonUtils.getJsonObject(array, i);
            if (jo != null) {
                UserInfoData item = new UserInfoData();
                item.parse(jo);
                list.add(item);
            }
        }
        return list;
    }

    @Override
    void setData(Object obj) {
        // Unchecked cast: obj must be the list built by parserJson.
        mData = (ArrayList<UserInfoData>) obj;
    }
}
