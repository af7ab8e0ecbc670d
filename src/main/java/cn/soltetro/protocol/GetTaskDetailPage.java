/*
 * Fetches the details of one task with the getTaskDetail action and keeps them as TaskDetailData
 * items in mData. The task is named by the refresh extra, which is sent as a tmk parameter. The
 * user id, session, handler, activity and a true flag go to the base page. Replies may be cached
 * to file, and results use message codes 680 to 682.
 */
package cn.soltetro.protocol;

import InternetRadio.all.lib.BaseFragmentActivity;

import android.os.Handler;

import cn.soltetro.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 协议：get task detail（获取任务参与细节）
 */
// 协议名称		>>>>获取任务参与细节
/** 需缓存文件 */
 public class GetTaskDetailPage extends BaseProtocolPage
{
	private static final long serialVersionUID = 1L;
	public final static int MSG_WHAT_OK = 680;
	public final static int MSG_WHAT_FAIL = 681;
	public final static int MSG_WHAT_DATA_NOT_CHANGE = 682;

	public ArrayList<TaskDetailData> mData;
	
	public GetTaskDetailPage(String user_uid, String session, Handler handler, BaseFragmentActivity ctx)
	{
		super(user_uid, session, handler, ctx, true);

		// Keeps mData non-null before any reply, without replacing a list the base constructor may
		// already have set.
		if (this.mData == null)
			this.mData = new ArrayList<TaskDetailData>();
	}
	
	@Override
	public boolean supportCacheFile()
	{
		return true;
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
		return "getTaskDetail";
	}
	
	@Override
	public String getExtParam(Object ext)
	{
		// ext must be a String or null. Another type throws ClassCastException, and null is joined
		// as the text "null", giving "tmk=null".
		return "tmk=" + (String)ext;
	}

	@Override
	public Object parserJson(byte[] bt)
	{
		ArrayList<TaskDetailData> result = null;
		JSONArray data = getJsonArray(bt);
		
		// No array gives null; an empty array gives an empty list, with one entry per element
		// otherwise.
		if (data != null)
		{
			result = new ArrayList<TaskDetailData>();
			for (int i = 0; i < data.length(); i++)
			{
				TaskDetailData getCollList = new TaskDetailData();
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
		this.mData = (ArrayList<TaskDetailData>)obj;
	}

	@Override
	public int getMsgWhatDataNotChange()
	{
		return MSG_WHAT_DATA_NOT_CHANGE;
	}

}
