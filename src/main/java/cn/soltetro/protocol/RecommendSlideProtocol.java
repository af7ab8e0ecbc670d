package cn.soltetro.protocol;

import InternetRadio.all.lib.BaseFragmentActivity;

import android.os.Handler;

import cn.soltetro.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：轮播图（action=getRecommendSlide）
 */
public class RecommendSlideProtocol extends BaseProtocolPage {
    private static final long serialVersionUID = 1L;
    /**
     * Keep these three codes distinct from those of other protocols reporting to the same Handler.
     */
    public static final int MSG_WHAT_OK = 480;
    public static final int MSG_WHAT_FAIL = 481;
    public static final int MSG_WHAT_DATA_NOT_CHANGE = 482;

    public ArrayList<RecommendSlideItem> mData;

    public RecommendSlideProtocol(String url, UpRecommendTripleData param, Handler msgHandler, BaseFragmentActivity act) {
        super(url, param, msgHandler, act);
        // A list set while the base constructor ran is kept. Otherwise it starts empty, so mData
        // is not null after construction.
        if (mData == null) {
            mData = new ArrayList<RecommendSlideItem>();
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
        return "getRecommendSlide";
    }

    @Override
    public String getExtParam(Object param) {
        // An UpRecommendTripleData sends its upload string and a plain String goes as is. Anything
        // else, null included, sends nothing.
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
        ArrayList<RecommendSlideItem> list = new ArrayList<RecommendSlideItem>();
        // Entries that are not objects are skipped, so the list can be shorter than the array. An
        // empty array gives an empty list, not null.
        for (int i = 0; i < array.length(); i++) {
            JSONObject jo = JsonUtils.getJsonObject(array, i);
            if (jo != null) {
                RecommendSlideItem item = new RecommendSlideItem();
                item.parse(jo);
                list.add(item);
            }
        }
        return list;
    }

    @Override
    void setData(Object obj) {
        mData = (ArrayList<RecommendSlideItem>) obj;
    }
}
