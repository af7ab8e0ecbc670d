/*
 * Queries, subscribes to or unsubscribes from a data package under action "doUnicomDataPackage".
 * refresh must get the request data first: it records in isInit whether the action is a query, and
 * notes a subscription through UnicomAccess before the base request runs. parserJson uses isInit
 * to decide whether the reply updates the saved state, and setData keeps the last non-null result
 * in mData.
 */
package cn.soltetro.protocol;

import InternetRadio.all.lib.BaseFragmentActivity;

import android.os.Handler;

import cn.soltetro.utils.AppLog;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.UnicomAccess;

import com.liantong.LiantongStateHolder;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 
 * 功能：对通话数据流量的订购、退订及查询
 *
 */
public class doUnicomDataPackagePage extends BaseProtocolPage
{
	private static final long serialVersionUID = 1L;
	public static final int MSG_WHAT_OK = 1310;
	public static final int MSG_WHAT_FAIL = 1311;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 1312;

	public doUnicomDataPackageData mData;

	/**
	 * True only while the latest refresh carried uca "query"; parserJson reads it.
	 */
	private boolean isInit = false;
	public doUnicomDataPackagePage(Handler handler, BaseFragmentActivity activity)
	{
		// No request data is given at construction; each call supplies it through refresh.
		super(null, null, handler, activity);
	}

	@Override
	public String getActionName()
	{
		return "doUnicomDataPackage";
	}

	@Override
	public String getExtParam(Object upData)
	{
		return upData != null ? ((upDoUnicomDataPackagePageData) upData)
				.getUploadString() : "";
	}

	@Override
	public boolean supportCacheFile()
	{
		return false; // 当前页面不支持缓存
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
	public int getMsgWhatDataNotChange()
	{
		return MSG_WHAT_DATA_NOT_CHANGE;
	}

	@Override
	void setData(Object data)
	{
		// A null result leaves the previous mData in place, and mData stays null until the first
		// non-null result.
		if (data != null)
			mData = (doUnicomDataPackageData) data;
	}

	@Override
	public Object parserJson(byte[] jsonByte)
	{
		if (jsonByte == null)
			return null;
		
		AppLog.debug("LT parserJson " + new String(jsonByte));
		final JSONArray jsonArray = getJsonArray(jsonByte);
		doUnicomDataPackageData backuDPd = new doUnicomDataPackageData();
		
		// Anything but exactly one element counts as no status. For a query this clears the saved
		// state and updates the allowance; in every case a blank data object is returned.
		if (jsonArray == null || jsonArray.length() != 1)
		{
			if (isInit) // 初始化时
			{
				LiantongStateHolder.saveState(null);
				UnicomAccess.updateAllowState();
			}
			return backuDPd;
		}
		
		try 
		{
			AppLog.debug("LT parserJson " + "isInit " + isInit);
			// Only query replies are parsed, and parse saves the state itself. Subscribe and
			// unsubscribe replies return a blank object.
			if (isInit)
				backuDPd.parse(jsonArray.getJSONObject(0));
		} 
		catch (JSONException e) 
		{
			e.printStackTrace(); // 解析异常
			return "";
		}

		return backuDPd;
	}
	
	@Override
	public void refresh(Object upData)
	{
		if (upData instanceof upDoUnicomDataPackagePageData)
		{
			upDoUnicomDataPackagePageData lData = (upDoUnicomDataPackagePageData)upData;
			// Set before super.refresh so parserJson sees the flag for this request. For example,
			// uca "subscribe" makes it false and calls saveQueryMonth(true).
			isInit = lData.uca.equals(upDoUnicomDataPackagePageData.TYPE_3);
			
			// 记录数据
			if (lData.uca.equals(upDoUnicomDataPackagePageData.TYPE_1))
				UnicomAccess.saveQueryMonth(true);
		}
		super.refresh(upData);
	}

	/**
	 * 说明：流量包协议参数类
	 *
	 */
	public static class upDoUnicomDataPackagePageData implements Serializable
	{
		private static final long serialVersionUID = 1L;

		public static final String TYPE_1 = "subscribe";
		public static final String TYPE_2 = "unsubscribe";
		public static final String TYPE_3 = "query";

		public String uca = ""; // 动作参数  取值：subscribe/unsubscribe/query ，分别代表：订购/退订/查询
		public String prn = "";

		public String getUploadString()
		{
			StringBuffer sb = new StringBuffer();

			CommUtils.appendParam(sb, "uca", uca);
			CommUtils.appendParam(sb, "prn", prn);
			
			return sb.toString();
		}
	}
}
