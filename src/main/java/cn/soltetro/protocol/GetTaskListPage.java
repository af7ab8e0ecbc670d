/*
 * Fetches the task list with the getTaskList action and keeps it in mData as TaskData items. The
 * user id, session, handler, activity and a true flag go to the base page. No extra parameters are
 * sent, no file cache is used, and results use message codes 680 to 682. parserJson builds one
 * item per reply element, and setData casts that list back into mData.
 */
package cn.soltetro.protocol;

import InternetRadio.all.lib.BaseFragmentActivity;

import android.os.Handler;

import cn.soltetro.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 协议：get task list（获取任务列表）
 * 
 *请求参数：{"action":"getTaskList"}
 */
// 协议名称		>>>>获取任务列表
 public class GetTaskListPage extends BaseProtocolPage
{
	private static final long serialVersionUID = 1L;
	public final static int MSG_WHAT_OK = 680;
	public final static int MSG_WHAT_FAIL = 681;
	public final static int MSG_WHAT_DATA_NOT_CHANGE = 682;

	public ArrayList<TaskData> mData;
	
	public GetTaskListPage(String user_uid, String session, Handler handler, BaseFragmentActivity ctx)
	{
		super(user_uid, session, handler, ctx, true);

		// Ensures a non-null empty list until a reply is stored, keeping any list the base
		// constructor may have set.
		if (this.mData == null)
			this.mData = new ArrayList<TaskData>();
	}
	
	@Override
	public boolean supportCacheFile()
	{
		return false;
	}
	
	@Override
	public int getMsgWhatOk()
	{
		return MSG_WHAT_OK;
	}
	
	@Override
	public int getMsgWhatError()
	{
		return MSG_WHAT_FAIL;
	}

	@Override
	public String getActionName()
	{
		// 协议名称
		return "getTaskList";
	}
	
	@Override
	public String getExtParam(Object ext)
	{
		return "";
	}

	@Override
	public Object parserJson(byte[] bt)
	{
		ArrayList<TaskData> result = null;
		JSONArray data = getJsonArray(bt);
		
		// A reply with no array returns null; an empty array returns an empty list.
		if (data != null)
		{
			result = new ArrayList<TaskData>();
			for (int i = 0; i < data.length(); i++)
			{
				TaskData getCollList = new TaskData();
				result.add(getCollList);
				
				// 解析JSON
				JSONObject itemObj = JsonUtils.getJsonObject(data, i);
				
				getCollList.parse(itemObj);
			}
		}

		return result;
	}
	
	@Override
	void setData(Object obj)
	{
		this.mData = (ArrayList<TaskData>)obj;
	}

	@Override
	public int getMsgWhatDataNotChange()
	{
		return MSG_WHAT_DATA_NOT_CHANGE;
	}

}
