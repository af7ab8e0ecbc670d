package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：推送绑定信息（getBind）：设备类型、要依次打开的界面与推送间隔
 */
public class UmengData implements Serializable {
    private static final long serialVersionUID = 1L;
    /** 当前打开到第几个界面 */
    public int index;
    public ArrayList<ActivityItem> mActivityList = new ArrayList<ActivityItem>();
    /** "android" / "ios" */
    public String data_type = "";
    public String dufaultIMEI = "";
    /** 推送间隔（秒） */
    public int push_duration;

    public void parse(JSONObject jo) {
        if (jo != null) {
            data_type = JsonUtils.getString(jo, "data_type");
            // The reply key is "imei".
            dufaultIMEI = JsonUtils.getString(jo, "imei");
            push_duration = JsonUtils.getInt(jo, "push_duration");
            // The list is replaced rather than cleared, so a second parse drops earlier
            // activities. A missing "activity" array leaves it empty, and non-object entries are
            // skipped.
            mActivityList = new ArrayList<ActivityItem>();
            JSONArray ja = jo.optJSONArray("activity");
            if (ja != null) {
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject item = ja.optJSONObject(i);
                    if (item != null) {
                        ActivityItem a = new ActivityItem();
                        a.parse(item);
                        mActivityList.add(a);
                    }
                }
            }
        }
    }

    public int getPushDuration() {
        return push_duration;
    }
}
