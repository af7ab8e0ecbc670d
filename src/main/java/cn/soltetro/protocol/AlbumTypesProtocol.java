package cn.soltetro.protocol;

import InternetRadio.all.lib.BaseFragmentActivity;

import android.os.Handler;

/**
 * 描述：专辑类型列表（分类页头部），数据与分类列表相同
 */
public class AlbumTypesProtocol extends GeneralListPage {
    private static final long serialVersionUID = 1L;
    public static final int MSG_WHAT_OK = 2510;
    public static final int MSG_WHAT_FAIL = 2511;
    public static final int MSG_WHAT_DATA_NOT_CHANGE = 2512;

    /**
     * id goes to GeneralListPage. This class changes only the action name and the cat value.
     */
    public AlbumTypesProtocol(String url, String id, Handler msgHandler, BaseFragmentActivity act, boolean loadCache) {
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
        return "getAlbumTypes";
    }

    /** The same root address serves all three lists: "cat" says which one. */
    @Override
    public String getExtParam(Object param) {
        // Appended after whatever super returns, e.g. "" becomes "&cat=album".
        return super.getExtParam(param) + "&cat=album";
    }
}
