package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：积分任务
 */
public class TaskData implements Serializable {
    private static final long serialVersionUID = 1L;
    public String task_id = "";
    public String task_name = "";
    public String task_points = "";
    public String task_status = "";
    public String task_url = "";

    public void parse(JSONObject jo) {
        // A null object leaves the previous values in place.
        if (jo != null) {
            task_id = JsonUtils.getString(jo, "task_id");
            task_name = JsonUtils.getString(jo, "task_name");
            task_points = JsonUtils.getString(jo, "task_points");
            task_status = JsonUtils.getString(jo, "task_status");
            task_url = JsonUtils.getString(jo, "task_url");
        }
    }

    /** 任务是否已完成 */
    public boolean isFinish() {
        // Only exactly "1" or "true" count as finished. Empty, "0", "TRUE" or anything else means
        // unfinished.
        return "1".equals(task_status) || "true".equals(task_status);
    }
}
