package cn.soltetro.protocol;

import InternetRadio.all.lib.BaseFragmentActivity;

import android.os.Handler;

import cn.soltetro.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：直播页推荐节目（action=getRecommendLive）
 */
public class RecommendLiveProtocol extends BaseProtocolPage {
    private static final long serialVersionUID = 1L;
    /**
     * Keep these three codes distinct from those of other protocols reporting to the same Handler.
     */
    public static final int MSG_WHAT_OK = 510;
    public static final int MSG_WHAT_FAIL = 511;
    public static final int MSG_WHAT_DATA_NOT_CHANGE = 512;

    public RecomLiveData mData;

    /**
     * mData has no initializer, so a value assigned while the base constructor ran is kept.
     * Otherwise it starts empty, so readers never get null.
     */
    public RecommendLiveProtocol(Handler msgHandler, BaseFragmentActivity act) {
        super(null, null, msgHandler, act);
        if (mData == null) {
            mData = new RecomLiveData();
        }
    }

    public RecommendLiveProtocol(String url, Handler msgHandler, BaseFragmentActivity act) {
        super(url, null, msgHandler, act);
        if (mData == null) {
            mData = new RecomLiveData();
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
        return "getRecommendLive";
    }

    @Override
    public String getExtParam(Object param) {
        // Only a String param is sent. Both constructors pass null, which yields an empty string.
        return param instanceof String ? (String) param : "";
    }

    @Override
    public Object parserJson(byte[] reply) {
        JSONArray array = getJsonArray(reply);
        if (array == null) {
            return null;
        }
        // Only the first element of the reply array is read; any further elements are ignored.
        RecomLiveData data = new RecomLiveData();
        data.parse(JsonUtils.getJsonObject(array, 0));
        return data;
    }

    @Override
    void setData(Object obj) {
        mData = (RecomLiveData) obj;
    }
}
