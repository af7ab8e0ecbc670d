package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：提交任务的结果：获得的积分
 */
public class SubmitResultData implements Serializable {
    private static final long serialVersionUID = 1L;
    public String task_points = "";
    public String result = "";

    public void parse(JSONObject jo) {
        if (jo != null) {
            // A null object leaves the previous values in place. Points are kept as the string
            // from the reply.
            task_points = JsonUtils.getString(jo, "task_points");
            result = JsonUtils.getString(jo, "result");
        }
    }
}
