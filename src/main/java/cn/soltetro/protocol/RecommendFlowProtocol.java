package cn.soltetro.protocol;

import InternetRadio.all.lib.BaseFragmentActivity;

import android.os.Handler;

/**
 * 描述：首页推荐信息流（分页）（action=getRecommendFlow）: the same request, reply and messages as
 * RecommendTripleProtocol under another action, not cached.
 */
public class RecommendFlowProtocol extends RecommendTripleProtocol {
    private static final long serialVersionUID = 1L;

    public RecommendFlowProtocol(String url, UpRecommendTripleData param, Handler msgHandler, BaseFragmentActivity act) {
        super(url, param, msgHandler, act);
    }

    @Override
    public boolean supportCacheFile() {
        return false;
    }

    @Override
    public String getActionName() {
        // Only the action differs from RecommendTripleProtocol, so a shared Handler cannot tell
        // the two replies apart by message code.
        return "getRecommendFlow";
    }
}
