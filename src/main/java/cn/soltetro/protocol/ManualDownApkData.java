/*
 * Parses a push message about an apk that was downloaded by hand. parse lets PushMsgData read the
 * common fields first, then fixes type to 16 and reads activity, url and name, so these values
 * replace anything the parent set.
 */
package cn.soltetro.protocol;

import cn.soltetro.utils.AppLog;
import cn.soltetro.utils.JsonUtils;

import org.json.JSONObject;

/**
 * 描述：手动下载更新Apk后的数据
 */
public class ManualDownApkData extends PushMsgData {
    private static final long serialVersionUID = 3L;
    public String activity = "";

    public ManualDownApkData() {
    }

    public void parse(JSONObject jo) {
        if (jo != null) {
            super.parse(jo);
            type = 16;
            activity = JsonUtils.getString(jo, "activity");
            url = JsonUtils.getString(jo, "url");
            name = JsonUtils.getString(jo, "name");
        }
        // Logging runs even when jo is null, and then shows the empty default activity.
        printMe();
    }

    private void printMe() {
        AppLog.debug("printMe " + getClass().getName());
        AppLog.debug("printMe activity: " + activity);
    }
}
