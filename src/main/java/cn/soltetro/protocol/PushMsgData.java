package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 描述：推送消息数据：推送id、个推任务/消息id与点击动作
 */
public class PushMsgData extends GeneralBaseData {
    private static final long serialVersionUID = 1L;
    public ArrayList<Action> actionList = new ArrayList<Action>();
    public String pushId = "";
    public String gt_task_id = "";
    public String gt_msg_id = "";
    /** 个推点击反馈的动作id */
    public int fb_click = 90001;

    @Override
    public void parse(JSONObject jo) {
        if (jo != null) {
            super.parse(jo);
            pushId = JsonUtils.getString(jo, "push_id");
            // Without push_id the general id stands in, so getKey still has a value.
            if (pushId.length() == 0) {
                pushId = id;
            }
            gt_task_id = JsonUtils.getString(jo, "gt_task_id");
            gt_msg_id = JsonUtils.getString(jo, "gt_msg_id");
            int click = JsonUtils.getInt(jo, "fb_click");
            // 0, missing or zero, keeps the default 90001.
            if (click != 0) {
                fb_click = click;
            }
            // Replaced, not appended to, so parsing again drops earlier actions.
            actionList = new ArrayList<Action>();
            JsonUtils.parseActions(actionList, jo);
        }
    }

    @Override
    public String getKey() {
        return "push_" + pushId;
    }
}
