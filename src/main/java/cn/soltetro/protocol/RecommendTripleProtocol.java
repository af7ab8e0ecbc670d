package cn.soltetro.protocol;

import InternetRadio.all.lib.BaseFragmentActivity;

import android.os.Handler;

import cn.soltetro.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：推荐数据（推荐、分类、排行）（action=getRecommendTriple）
 */
public class RecommendTripleProtocol extends BaseProtocolPage {
    private static final long serialVersionUID = 1L;
    /**
     * RecommendFlowProtocol inherits these codes and reports with them too.
     */
    public static final int MSG_WHAT_OK = 280;
    public static final int MSG_WHAT_FAIL = 281;
    public static final int MSG_WHAT_DATA_NOT_CHANGE = 282;

    public RecomPageData mData;

    public RecommendTripleProtocol(String url, UpRecommendTripleData param, Handler msgHandler, BaseFragmentActivity act) {
        super(url, param, msgHandler, act);
        // A value set while the base constructor ran is kept. Otherwise it starts empty, so mData
        // is not null after construction.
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
        return "getRecommendTriple";
    }

    @Override
    public String getExtParam(Object param) {
        // An UpRecommendTripleData sends its upload string and a plain String goes as is. Anything
        // else sends nothing.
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
        // Null is returned above when the reply yields no array. Everything else is left to
        // RecomPageData.parseArray.
        return RecomPageData.parseArray(array);
    }

    @Override
    void setData(Object obj) {
        mData = (RecomPageData) obj;
    }
}
