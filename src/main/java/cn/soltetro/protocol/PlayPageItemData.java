/*
 * Describes one entry on a play page and handles taps on it. parse reads type, url, the deeplink
 * fields, the crop flag, the corner text and a list of actions. On a tap, OnClick tries the
 * deeplink first. If there is none, or it fails to open, click appends the stored touch
 * coordinates to the external-link URLs in the actions and runs them through Action.actionOnClick.
 */
package cn.soltetro.protocol;

import InternetRadio.all.lib.SolteTroApplication;

import android.text.TextUtils;
import android.view.View;

import cn.soltetro.utils.AppLog;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 描述：播放页面内的一个数据
 */
public class PlayPageItemData implements Serializable {
    private static final long serialVersionUID = 1L;
    public String type = "";
    public String url = "";
    public String deeplink_click = "";    /*点击的跳转链接 可以为空，为空则从actions取*/
    public String deeplink_thclkurl = "";  /*当deeplink_click可跳转时，上报的点击监控地址*/
    /**
     * parse replaces this default with the cut_show value.
     */
    public boolean isCut = true; //是否裁剪图片，默认裁剪
    public String corner_text = "";  /*角标文字*/
    public ArrayList<Action> actionList = new ArrayList<Action>();
    private int dx;
    private int dy;
    private int ux;
    private int uy;
    
    public PlayPageItemData getPicItem() {
        PlayPageItemData bean = null;
        return bean;
    }

    public PlayPageItemData() {
    }

    public void parse(JSONObject jo) {
        if (jo != null) {
            type = JsonUtils.getString(jo, "type");
            url = JsonUtils.getString(jo, "url");
            deeplink_thclkurl = JsonUtils.getString(jo, "deeplink_thclkurl");
            deeplink_click = JsonUtils.getString(jo, "deeplink_click");
            isCut = JsonUtils.getBoolean(jo, "cut_show");
            corner_text = JsonUtils.getString(jo, "corner_text");
            JsonUtils.parseActions(actionList, jo);
            AppLog.debug("----deeplink_click-"+deeplink_click);
        }
        printMe();
    }
    
    /**
     * PlayPageItem.OnClick fills these just before it calls OnClick here, so the click path sees
     * the latest tap.
     */
    public void setDownAndUpXY(int dx, int dy, int ux, int uy) {
        this.dx = dx;
        this.dy = dy;
        this.ux = ux;
        this.uy =uy;
    }

    private void click(View v) {
        Action action;
        for (int i = 0; i < actionList.size(); i++) {
            action = actionList.get(i);
            //为外链url增加坐标参数
            if(action.iData instanceof OutLinkData) {
                OutLinkData d = ((OutLinkData) action.iData);
                // The "&ux=" check stops the parameters from being appended twice, so later taps
                // keep the first tap's values. With ux=5, uy=6, dx=1 and dy=2, "a?b=1" becomes
                // "a?b=1&ux=5&uy=6&dx=1&dy=2".
                if(!TextUtils.isEmpty(d.url) && !d.url.contains("&ux=")) {
                    d.url += "&ux="+ux+"&uy="+uy+"&dx="+dx+"&dy="+dy;
                }
            } 
        }
        Action.actionOnClick(actionList, v);
    }
    
    public void OnClick(View v) {
        // If a valid deeplink opens, the tap ends by handing deeplink_thclkurl to
        // startHideWebViewNoCommonParameter; if it fails to open, the actions run instead.
        if(CommUtils.isValidDeeplink(deeplink_click)) {
            if(!CommUtils.openDeepLink(v.getContext(), deeplink_click)) {
                click(v);
            } else {
                SolteTroApplication.startHideWebViewNoCommonParameter(deeplink_thclkurl, v.getContext());
            }
        } else {
            click(v);
        }
    }

    private void printMe() {
        AppLog.debug("printMe " + getClass().getName());
        AppLog.debug("printMe type: " + type);
        AppLog.debug("printMe url: " + url);
    }
}
