/*
 * Holds one data-package status read from JSON and maps it to a saved order state. parse fills the
 * fields and picks state 1 when subscribed, 2 when unsubscribed within the server's current month,
 * and 0 otherwise. save then writes an LTState through LiantongStateHolder and calls
 * UnicomAccess.updateAllowState.
 */
package cn.soltetro.protocol;

import android.text.TextUtils;

import cn.soltetro.utils.AppLog;
import cn.soltetro.utils.JsonUtils;
import cn.soltetro.utils.UnicomAccess;

import com.liantong.LTState;
import com.liantong.LiantongStateHolder;

import java.io.Serializable;

import org.json.JSONObject;

public class doUnicomDataPackageData implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	public String subscribe = "";// subscribe：0：已退订，1：已订购
	public String imsi = "";
	public String valid_month = "";
	public String phone_number = ""; // 用户的电话号码
	public String unsubscribe_time = "";// 退订时间
	public String subscribe_time = "";// 订购时间
	public String server_time = "";// 服务器时间
		
	public void parse(JSONObject obj)
	{
		if (obj != null)
		{
			AppLog.debug("LT parserJson2 " + obj);
			subscribe = JsonUtils.getString(obj, "subscribe");
			imsi = JsonUtils.getString(obj, "imsi");
			valid_month = JsonUtils.getString(obj, "valid_month");
			phone_number = JsonUtils.getString(obj, "phone_number");
			unsubscribe_time = JsonUtils.getString(obj, "unsubscribe_time");
			subscribe_time = JsonUtils.getString(obj, "subscribe_time");
			server_time = JsonUtils.getString(obj, "server_time");
			
			// 保存检测结果
			AppLog.debug("doUnicomDataPackageData.parse " + isFreeCurrentMonth());
			if (isSubscribe())
			{
				AppLog.debug("LT parserJson2 isSubscribe");
				save(1);
			}
			else if (isFreeCurrentMonth())
			{
				save(2);
			}
			else 
			{
				save(0);
			}
			
			UnicomAccess.updateAllowState();
		}
	}
	
	// 检测该用户这个月免费
	public boolean isFreeCurrentMonth()
	{
		// True only when subscribe is "0", unsubscribe_time is non-empty and both times reduce to
		// the same getTime key. The ternary binds after &&, so the whole conjunction chooses the
		// branch.
		return subscribe.equals("0") && (!TextUtils.isEmpty(unsubscribe_time)) ? getTime(server_time).equals(getTime(unsubscribe_time)) : false;
	}
	
	private String getTime(String t)
	{
		String ret = "";
		
		if (!TextUtils.isEmpty(t))
		{
			try
			{
				
				String[] ts = t.split("-");
				// Keeps the first two dash-separated fields, so "x-y-z" becomes "xy". A string
				// without a dash throws on ts[1]; the exception is caught and "" is returned.
				ret = ts[0] + ts[1];
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		return ret;
	}
	
	public boolean isSubscribe()
	{
		return subscribe.equals("1");
	}
	
	// orderState： 0：未订购 1：已订购 2：已退订但当月免费
	public void save(int orderState)
	{
		// 保存检测结果
		LTState state = new LTState();
		// The imsi value goes into the IMEI field of LTState.
		state.IMEI = imsi;
		state.phoneNumber = phone_number;
		state.orderState = orderState;
		LiantongStateHolder.saveState(state);
		
		UnicomAccess.updateAllowState();
	}
	
}
