package cn.soltetro.protocol;

import InternetRadio.all.lib.BaseFragmentActivity;

import android.os.Handler;

/**
 * 描述：电台类型列表（直播页头部），数据与分类列表相同
 */
public class RadioTypesProtocol extends GeneralListPage {
    private static final long serialVersionUID = 1L;
    public static final int MSG_WHAT_OK = 2530;
    public static final int MSG_WHAT_FAIL = 2531;
    public static final int MSG_WHAT_DATA_NOT_CHANGE = 2532;

    public RadioTypesProtocol(String url, String id, Handler msgHandler, BaseFragmentActivity act, boolean loadCache) {
        super(url, id, msgHandler, act, loadCache);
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
        return "getRadioTypes";
    }

    /** The same root address serves all three lists: "cat" says which one. */
    @Override
    public String getExtParam(Object param) {
        // The cat value is appended to whatever the parent builds; if that is "" the result is
        // "&cat=type".
        return super.getExtParam(param) + "&cat=type";
    }
}
