package cn.soltetro.protocol;

import InternetRadio.all.lib.BaseFragmentActivity;

import android.os.Handler;

import cn.soltetro.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：专题/排行列表（action=getRankList）
 */
public class SpecialListProtocol extends BaseProtocolPage {
    private static final long serialVersionUID = 1L;
    /**
     * Keep these three codes distinct from those of other protocols reporting to the same Handler.
     */
    public static final int MSG_WHAT_OK = 610;
    public static final int MSG_WHAT_FAIL = 611;
    public static final int MSG_WHAT_DATA_NOT_CHANGE = 612;

    public RecomPageData mData;

    public SpecialListProtocol(String url, UpRankListData param, Handler msgHandler, BaseFragmentActivity act, String action) {
        super(url, param, msgHandler, act);
        this.action = action;
        // A value set while the base constructor ran is kept. Otherwise it starts empty.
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

    /** 调用者给出的列表种类：服务器动作名（get...），或含 "special" 的专题 */
    private String action;

    @Override
    public String getActionName() {
        // An action starting with "get" is sent unchanged, so even "getspecialX" stays as given.
        // Otherwise one containing "special" maps to getSpecialList, and anything else, null
        // included, maps to getRankList.
        if (action != null && action.startsWith("get")) {
            return action;
        }
        if (action != null && action.contains("special")) {
            return "getSpecialList";
        }
        return "getRankList";
    }

    @Override
    public String getExtParam(Object param) {
        // An UpRankListData sends its upload string and a plain String goes as is. Anything else
        // sends nothing.
        if (param instanceof UpRankListData) {
            return ((UpRankListData) param).getUploadString();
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
