package cn.soltetro.protocol;

import InternetRadio.all.lib.BaseFragmentActivity;

import android.os.Handler;

import cn.soltetro.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：订阅专辑的更新消息（action=getUpdateMessage）
 */
public class UpDataMessagePage extends BaseProtocolPage {
    private static final long serialVersionUID = 1L;
    public static final int MSG_WHAT_OK = 310;
    public static final int MSG_WHAT_FAIL = 311;
    public static final int MSG_WHAT_DATA_NOT_CHANGE = 312;

    public ArrayList<RefreshData> mData;

    /**
     * No url and no parameter object are passed to the base class here.
     */
    public UpDataMessagePage(Handler msgHandler, BaseFragmentActivity act) {
        super(null, null, msgHandler, act);
        // mData starts as an empty list, so readers do not see null before a reply is stored.
        if (mData == null) {
            mData = new ArrayList<RefreshData>();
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
        return "getUpdateMessage";
    }

    @Override
    public String getExtParam(Object param) {
        // Only a String parameter is passed through unchanged; anything else, null included,
        // yields an empty string.
        return param instanceof String ? (String) param : "";
    }

    @Override
    public Object parserJson(byte[] reply) {
        // When getJsonArray gives null, null is returned, not an empty list.
        JSONArray array = getJsonArray(reply);
        if (array == null) {
            return null;
        }
        ArrayList<RefreshData> list = new ArrayList<RefreshData>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject jo = JsonUtils.getJsonObject(array, i);
            // Entries for which getJsonObject gives null are skipped, so the list can be shorter
            // than the array.
            if (jo != null) {
                RefreshData item = new RefreshData();
                item.parse(jo);
                list.add(item);
            }
        }
        return list;
    }

    @Override
    void setData(Object obj) {
        // Unchecked cast: obj must be the list built by parserJson.
        mData = (ArrayList<RefreshData>) obj;
    }
}
