package cn.soltetro.protocol;

import InternetRadio.all.lib.BaseFragmentActivity;

import android.os.Handler;

/**
 * 描述：推广数据（action=getRecommendAdTriple）: the same request and reply as
 * RecommendTripleProtocol under another action, with messages of its own.
 */
public class RecommendAdTripleProtocol extends RecommendTripleProtocol {
    private static final long serialVersionUID = 1L;
    /**
     * Codes of its own, so its replies are told apart from RecommendTripleProtocol's on a shared
     * handler.
     */
    public static final int MSG_WHAT_OK = 286;
    public static final int MSG_WHAT_FAIL = 287;
    public static final int MSG_WHAT_DATA_NOT_CHANGE = 288;

    public RecommendAdTripleProtocol(String url, UpRecommendTripleData param, Handler msgHandler, BaseFragmentActivity act) {
        super(url, param, msgHandler, act);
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
        // Only the action name and the codes differ; the request and parsing are inherited.
        return "getRecommendAdTriple";
    }
}
