/*
 * Models one page of the play screen: a list of image or web entries shown in turn, a switch
 * interval, and the index of the entry on screen. parse fills the page from a JSON object.
 * PlayPageList advances curIndex and asks for the page type. Touch coordinates stored by
 * setDownAndUpXY are handed to the current entry when OnClick runs.
 */
package cn.soltetro.protocol;

import android.view.View;

import cn.soltetro.utils.AppLog;
import cn.soltetro.utils.DebugLog;
import cn.soltetro.utils.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：一个播放页面的数据
 */
public class PlayPageItem implements Serializable {
    private static final long serialVersionUID = 1L;
    public static final int TYPE_PIC = 1;
    public static final int TYPE_WEBVIEW = 2;
    /**
     * parse replaces the default of 10 with switch_interval.
     */
    public long interval = 10;//秒
    /**
     * Index into mList of the entry on screen; PlayPageList.toNextImageIndex advances it and wraps
     * it to 0.
     */
    public int curIndex = 0;
    public ArrayList<PlayPageItemData> mList = new ArrayList<PlayPageItemData>();
    private int dx;
    private int dy;
    private int ux;
    private int uy;

    public int getPageType() {
        // Only the first entry decides. An empty list counts as a picture page, a first type of
        // "pic" gives TYPE_PIC, and any other string, even an empty one, gives TYPE_WEBVIEW.
        int type = TYPE_PIC;
        if(mList.size() > 0) {
            if(mList.get(0).type.equals(PlayPageList.TYPE_PAGE_PIC)) {
                type = TYPE_PIC;
            } else {
                type = TYPE_WEBVIEW;
            }
        }
        return type;
    }
    
    
    public PlayPageItemData getPicItem() {
        PlayPageItemData bean = null;
        return bean;
    }
    
    public PlayPageItem() {

    }

    public void parse(JSONObject jo) {
        if (jo != null) {
            DebugLog.logDebug("playimage","","jo.toString()=" + jo.toString());
            interval = JsonUtils.getInt(jo, "switch_interval");
            AppLog.debug("PlayPageList printMe switch_interval: " + interval);
            JSONArray ja = JsonUtils.getJsonArray(jo, "urls");
            for (int i = 0; i < ja.length(); i++) {
                PlayPageItemData item = new PlayPageItemData();
                // Each entry is added before it is parsed, so the list follows the order of the
                // urls array.
                mList.add(item);
                // jo is reused for the element, since the outer object is not read again.
                jo = JsonUtils.getJsonObject(ja, i);
                item.parse(jo);
            }
        }
        printMe();
    }
    
    /**
     * Coordinates and the click are only forwarded when curIndex is in range, so a tap on the
     * default image of an empty list does nothing.
     */
    public void OnClick(View v) {
        if(curIndex < mList.size() && mList.size()>0){
            mList.get(curIndex).setDownAndUpXY(dx, dy, ux, uy);
        	mList.get(curIndex).OnClick(v);
        }
    }

    public void setDownAndUpXY(int dx, int dy, int ux, int uy) {
        this.dx = dx;
        this.dy = dy;
        this.ux = ux;
        this.uy =uy;
    }
    
    
    public PlayPageItemData getCurPlayPageItemData() {
        // Only the empty case is guarded; when the list has entries, curIndex must be within
        // range.
        PlayPageItemData curPlayPageItemData = mList.size() == 0 ? null :mList.get(curIndex);
        return curPlayPageItemData;
    }

    private void printMe() {
        AppLog.debug("printMe " + getClass().getName());
        AppLog.debug("printMe interval: " + interval);
    }
}
