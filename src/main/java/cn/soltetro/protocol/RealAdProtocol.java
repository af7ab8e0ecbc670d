package cn.soltetro.protocol;

import InternetRadio.all.lib.BaseFragmentActivity;

import android.os.Handler;

import cn.soltetro.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：页面内广告（action=getRealAd）
 */
public class RealAdProtocol extends BaseProtocolPage {
    private static final long serialVersionUID = 1L;
    public static final int MSG_WHAT_OK = 6667;
    public static final int MSG_WHAT_FAIL = 6668;
    public static final int MSG_WHAT_DATA_NOT_CHANGE = 6669;

    public ArrayList<BannerAdData> mData;

    public RealAdProtocol(String url, UpGetBannerAdData param, Handler msgHandler, BaseFragmentActivity act) {
        super(url, param, msgHandler, act);
        if (mData == null) {
            mData = new ArrayList<BannerAdData>();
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
        return "getRealAd";
    }

    @Override
    public String getExtParam(Object param) {
        // An UpGetBannerAdData supplies its own upload string; a plain String is used as it is;
        // null or any other type sends no extra parameters.
        if (param instanceof UpGetBannerAdData) {
            return ((UpGetBannerAdData) param).getUploadString();
        }
        return param instanceof String ? (String) param : "";
    }

    @Override
    public Object parserJson(byte[] reply) {
        JSONArray array = getJsonArray(reply);
        // No reply array gives null rather than an empty list.
        if (array == null) {
            return null;
        }
        ArrayList<BannerAdData> list = new ArrayList<BannerAdData>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject jo = JsonUtils.getJsonObject(array, i);
            // Entries that are not objects are skipped, so the list can be shorter than the array.
            if (jo != null) {
                BannerAdData item = new BannerAdData();
                item.parse(jo);
                list.add(item);
            }
        }
        return list;
    }

    @Override
    void setData(Object obj) {
        // Unchecked cast: obj must be the list built by parserJson.
        mData = (ArrayList<BannerAdData>) obj;
    }
}
