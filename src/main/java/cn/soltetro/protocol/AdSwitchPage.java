package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：广告开关（action=getAdSwitch）。全局唯一，启动时刷新一次，结果缓存到文件：
 * [{"开关名":"0|1",...}]
 */
public class AdSwitchPage extends BaseProtocolPage {
    private static final long serialVersionUID = 1L;
    /**
     * These codes are what the handler receives for success, failure and unchanged data.
     */
    public static final int MSG_WHAT_OK = 6670;
    public static final int MSG_WHAT_FAIL = 6671;
    public static final int MSG_WHAT_DATA_NOT_CHANGE = 6672;

    private static AdSwitchPage instance;

    /** 开关名 -> 值 */
    public HashMap<String, String> mData;

    private AdSwitchPage() {
        super(null, null, null, null, true);
        // mData has no initializer, so a value set during super() is kept. The map is created only
        // if it is still null.
        if (mData == null) {
            mData = new HashMap<String, String>();
        }
    }

    /**
     * This is a synchronized lazy singleton. The wait dialog is off because the refresh runs
     * without user interaction.
     */
    public static synchronized AdSwitchPage getInstance() {
        if (instance == null) {
            instance = new AdSwitchPage();
            instance.setShowWaitDialogState(false);
        }
        return instance;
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
        return "getAdSwitch";
    }

    @Override
    public String getExtParam(Object param) {
        return "";
    }

    @Override
    public Object parserJson(byte[] reply) {
        // Null is returned only when the reply is not a JSON array.
        JSONArray array = getJsonArray(reply);
        if (array == null) {
            return null;
        }
        HashMap<String, String> map = new HashMap<String, String>();
        // Only the first array element is read. An empty array or a non-object first element gives
        // an empty map.
        JSONObject jo = JsonUtils.getJsonObject(array, 0);
        if (jo != null) {
            Iterator<String> keys = jo.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Every value is stored as a string.
                map.put(key, JsonUtils.getString(jo, key));
            }
        }
        return map;
    }

    @Override
    void setData(Object obj) {
        mData = (HashMap<String, String>) obj;
    }
}
