/*
 * Holds one statistics record: an activity name, a run time converted to whole seconds, and the
 * actions attached to it. parse fills the fields from a JSON object and then logs them.
 */
package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;
import cn.soltetro.utils.AppLog;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

//统计数据ActivityItem实体类
public class ActivityItem
    implements Serializable
{
    private static final long serialVersionUID = 1L;
        
    /**
     * Whole seconds: run_duration is divided by 1000 with integer division, so 2500 becomes 2.
     */
    public int showTime;

    public String activityName = "";
    
    public ArrayList<Action> actionList = new ArrayList<Action>();
    
    public void parse(JSONObject jsonObject)
    {
        if (jsonObject != null)
        {
            try
            {
                // This read comes first, so if it throws a JSONException the name and actions
                // below are never parsed and keep their defaults.
                showTime = jsonObject.getInt("run_duration") / 1000;
                activityName = JsonUtils.getString(jsonObject, "activity_name");
                // The parsed actions are added to the existing list, which is created with the
                // object.
                JsonUtils.parseActions(actionList, jsonObject);
            }
            catch (JSONException e)
            {
                AppLog.error(e);
            }
        }
        printMe();
    }
    
    private void printMe()
    {
        AppLog.debug("Umeng printMe " + getClass().getName());
        AppLog.debug("Umeng printMe showTime: " + showTime);
        AppLog.debug("Umeng printMe activityName: " + activityName);
    }
}
