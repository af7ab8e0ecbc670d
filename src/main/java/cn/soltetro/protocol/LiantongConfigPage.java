/*
 * Fetches switch lists with the dataSwitch action and writes them into the shared static lists
 * orderedList and whiteList, rather than keeping data on the page. The first reply object's
 * trueList fills orderedList and its falseList fills whiteList. An empty reply array instead calls
 * updateAllowState. setData keeps nothing, replies may be cached to file, and results use message
 * codes 6601, 6611 and 6621.
 */
package cn.soltetro.protocol;

import InternetRadio.all.lib.BaseFragmentActivity;

import android.os.Handler;

import cn.soltetro.utils.AppLog;
import cn.soltetro.utils.JsonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 配置中心的政策数据
 */
public class LiantongConfigPage extends BaseProtocolPage
{
	private static final long serialVersionUID = 1L;
	public final static int MSG_WHAT_OK = 6601;
	public final static int MSG_WHAT_FAIL = 6611;
	public final static int MSG_WHAT_DATA_NOT_CHANGE = 6621;

	public LiantongConfigPage(Handler handler, BaseFragmentActivity ctx)
	{
		super(null, null, handler, ctx);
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
		// 协议名称 dataSwitch
		return "dataSwitch";
	}

	@Override
	public String getExtParam(Object ext)
	{
		return "";
	}

	@Override
	public Object parserJson(byte[] bt)
	{
		JSONArray data = getJsonArray(bt);
		if (data != null)
		{
			// Logs the raw reply, decoded with the platform default charset.
			AppLog.info("LiantongConfigPage parserJson "
					+ new String(bt));
			data = getJsonArray(bt);
			if (data.length() > 0)
			{
				try
				{
					JSONObject jsonObject = data.getJSONObject(0);
					JSONArray trueDataArray = JsonUtils.getJsonArray(jsonObject,
							"trueList");
					// Cleared before filling, so a reply without trueList leaves orderedList empty
					// instead of keeping old entries.
					cn.soltetro.utils.UnicomAccess.orderedList.clear();
					if (trueDataArray != null)
					{
						int n = trueDataArray.length();
						for (int i = 0; i < n; i++)
						{
							cn.soltetro.utils.UnicomAccess.orderedList.add(trueDataArray
									.getString(i));
						}
					}

					JSONArray falseDataArray = JsonUtils.getJsonArray(
							jsonObject, "falseList");
					// whiteList is emptied the same way, even when falseList is absent.
					cn.soltetro.utils.UnicomAccess.whiteList.clear();
					if (falseDataArray != null)
					{
						int n = falseDataArray.length();
						for (int i = 0; i < n; i++)
						{
							cn.soltetro.utils.UnicomAccess.whiteList.add(falseDataArray
									.getString(i));
						}
					}
				}
				catch (JSONException e)
				{
					// If an entry cannot be read, filling stops at that point, the lists keep the
					// entries added so far, and the method still returns -1.
					e.printStackTrace();
				}
			}
			else
			{
				// Runs only for an empty reply array; in that case both lists are left untouched.
				cn.soltetro.utils.UnicomAccess.updateAllowState();
			}
			
		}
		else
		{
			return null;
		}

		// The -1 carries no data, because setData ignores it; what differs is a non-null result
		// for a reply with an array and null for one without.
		return -1;
	}

	@Override
	void setData(Object obj)
	{
	}

	@Override
	public int getMsgWhatDataNotChange()
	{
		return MSG_WHAT_DATA_NOT_CHANGE;
	}

}
