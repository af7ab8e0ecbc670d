package cn.soltetro.protocol;

import InternetRadio.all.lib.BaseFragmentActivity;

import android.os.Handler;

import cn.soltetro.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：推广数据（action=getRecommendAdTriple）
 */
public class RecommendAdTripleProtocol extends BaseProtocolPage {
    private static final long serialVersionUID = 1L;
    public static final int MSG_WHAT_OK = 286;
    public static final int MSG_WHAT_FAIL = 287;
    public static final int MSG_WHAT_DATA_NOT_CHANGE = 288;

    public RecomPageData mData;

    public RecommendAdTripleProtocol(String url, UpRecommendTripleData param, Handler msgHandler, BaseFragmentActivity act) {
        super(url, param, msgHandler, act);
        if (mData == null) {
            mData = new RecomPageData();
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
        return "getRecommendAdTriple";
    }

    @Override
    public String getExtParam(Object param) {
        if (param instanceof UpRecommendTripleData) {
            return ((UpRecommendTripleData) param).getUploadString();
        }
        return param instanceof String ? (String) param : "";
    }

    @Override
    public Object parserJson(byte[] reply) {
        JSONArray array = getJsonArray(reply);
        if (array == null) {
            return null;
        }
        return RecomPageData.parseArray(array);
    }

    @Override
    void setData(Object obj) {
        mData = (RecomPageData) obj;
    }
}
