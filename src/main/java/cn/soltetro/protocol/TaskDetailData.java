package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：积分任务详情：task_status 为 1 表示已完成
 */
public class TaskDetailData implements Serializable {
    private static final long serialVersionUID = 1L;
    public String task_id = "";
    public String task_name = "";
    public String task_points = "";
    public String task_status = "";
    public String task_times = "";
    public String finish_times = "";

    public void parse(JSONObject jo) {
        // A null object leaves the previous values in place. Both counts stay strings.
        if (jo != null) {
            task_id = JsonUtils.getString(jo, "task_id");
            task_name = JsonUtils.getString(jo, "task_name");
            task_points = JsonUtils.getString(jo, "task_points");
            task_status = JsonUtils.getString(jo, "task_status");
            task_times = JsonUtils.getString(jo, "task_times");
            finish_times = JsonUtils.getString(jo, "finish_times");
        }
    }

    /** 任务是否已完成 */
    public boolean isFinish() {
        // Only exactly "1" or "true" count as finished. Empty, "0", "TRUE" or anything else means
        // unfinished. The counts are not consulted.
        return "1".equals(task_status) || "true".equals(task_status);
    }
}
