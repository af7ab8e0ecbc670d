/*
 * Requests the getAccountInfo action with no extra parameters and parses the JSON array reply into
 * TastUserInfo objects kept in mData. It overrides the BaseProtocolPage hooks for message codes
 * 6810 to 6812, parsing and storage, and it turns the cache file off.
 */
package cn.soltetro.protocol;

import InternetRadio.all.lib.BaseFragmentActivity;

import android.os.Handler;

import cn.soltetro.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取用户信息界面数据
 */

public class GetAccountInfoPage extends BaseProtocolPage {

    public GetAccountInfoPage(String url, String id, Handler msgHandler,
                                   BaseFragmentActivity baseFragmentActivity) {
        // Always passes true for the base constructor's last flag; callers cannot change it.
        super(url, id, msgHandler, baseFragmentActivity, true);
        // mData has no initializer, so a value stored during the super constructor survives;
        // otherwise it starts as an empty list.
        if (mData == null) {
            mData = new ArrayList<TastUserInfo>();
        }
    }

    private static final long serialVersionUID = 1L;
    public static final int MSG_WHAT_OK = 6810;
    public static final int MSG_WHAT_FAIL = 6811;
    /**
     * Evaluates to 6812, one past the failure code.
     */
    public static final int MSG_WHAT_DATA_NOT_CHANGE = MSG_WHAT_FAIL + 1;

    public ArrayList<TastUserInfo> mData;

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
    public String getActionName() {
        return "getAccountInfo";
    }

    @Override
    public String getExtParam(Object param) {
        // 添加获取数据的扩展参数
        return "";
    }

    @Override
    public Object parserJson(byte[] result) {
        Object retObj = null;
        JSONArray array = getJsonArray(result);
        if (array != null) {
            // Every array element becomes one entry with no filtering, so the list length equals
            // the array length; a reply with no array gives null.
            retObj = new ArrayList<TastUserInfo>();
            final int count = array.length();
            for (int i = 0; i < count; i++) {
                JSONObject jsonObject = JsonUtils.getJsonObject(array, i);
                TastUserInfo itemData = new TastUserInfo();
                ((ArrayList<TastUserInfo>) retObj).add(itemData);
                itemData.parse(jsonObject);
            }
        }
        return retObj;
    }

    @Override
    void setData(Object obj) {
        // Unchecked cast; expects the list built by parserJson.
        mData = (ArrayList<TastUserInfo>) obj;

    }

    @Override
    public int getMsgWhatDataNotChange() {
        return MSG_WHAT_DATA_NOT_CHANGE;
    }


}
