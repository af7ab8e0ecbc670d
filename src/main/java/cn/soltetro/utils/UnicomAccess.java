/*
 * Holds state and settings for the operator's free-flow package: two static string lists that
 * start empty, proxy connection fields, and an allow flag, all kept in SharedPrefs.
 * updateAllowState works out the allow state from the SIM check and LiantongStateHolder, stores it
 * under "isAllow" and broadcasts a change; getAllowState and isAllowedNow read it back.
 * saveConnectionConfig and loadConnectionConfig keep the static proxy fields and the stored prefs
 * in step, rebuilding credentials each time. The request methods start server pages without a wait
 * dialog, and the month-key helpers record whether a query was already made this month.
 */
package cn.soltetro.utils;

import InternetRadio.all.lib.SolteTroApplication;

import android.content.Intent;
import android.text.TextUtils;

import cn.soltetro.protocol.LiantongConfigPage;
import cn.soltetro.protocol.doUnicomDataPackagePage;

import com.liantong.LiantongStateHolder;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 联通
 */
public class UnicomAccess
{
	/**
	 * A number or province found in whiteList is rejected, and joinWhiteList joins it for display;
	 * orderedList is only tested for emptiness.
	 */
	public static ArrayList<String> whiteList = new ArrayList<String>();;
	public static ArrayList<String> orderedList = new ArrayList<String>();;
	
	public static String userName = "YOUR_PROXY_USER";							//认证用户名
	public static String password = "YOUR_PROXY_PASSWORD";							//认证密码
	/**
	 * This is built as "user:password" and must be rebuilt whenever either part changes, as both
	 * config methods do.
	 */
	public static String credentials = userName + ":" + password;
	public static String proxyHost = "203.0.113.10";						//代理地址
	public static int proxyPortHttp = 8080;
	public static int proxyPortTcp = 8143;
	
	
	/**
	 * 判断指定号码是否允许
	 */
	public static boolean isNumberAllowed(String number)
	{
		// This returns false for an empty number or while orderedList is empty, whatever whiteList
		// holds.
		if(TextUtils.isEmpty(number)	//为空不允许
				|| orderedList == null	//还没获取列表不允许
				|| orderedList.size() <= 0)
		{
			return false;
		}
		
		if(whiteList != null)
		{
			// The number is allowed only when whiteList does not contain it.
			return !whiteList.contains(number);
		}
		return true;
	}
	
	public static String joinWhiteList()
	{
		StringBuilder value = new StringBuilder();
		
		if(whiteList != null && whiteList.size() > 0)
		{
			int length = whiteList.size();
			
			for (int i = 0; i < length; i++) 
			{
				value.append(whiteList.get(i));
				if(i != length - 1)
				{
					// Example: ["a","b","c"] gives "a、b、c"; an empty or null list gives "".
					value.append("、");
				}
			}
		}
		
		return value.toString();
	}
	
	/**
	 * 返回保存的联通免流量业务订购状态
	 * @return 0：用户不是联通用户或开通不成功
	 */
	public static int getAllowState()
	{
		return SharedPrefs.getInt(SolteTroApplication.mContext, "isAllow", 0);
	}
	
	public static boolean isEnabled()
	{
		return true;
	}
	
	/**
	 * 更新是否允许状态
	 */
	public static void updateAllowState()
	{
		int isAllow = 0;	//用户不是联通用户或开通不成功
		if(isUnicomSim())
		{
			// With a non-matching SIM, 0 is stored whatever the holder's order state is.
			isAllow = LiantongStateHolder.getInstance().orderState;
		}
		SharedPrefs.putInt(SolteTroApplication.mContext, "isAllow", isAllow);
		
		if (SolteTroApplication.mContext != null) 
		{
			// The broadcast comes after the store, so a receiver that calls getAllowState sees the
			// new value.
			SolteTroApplication.mContext.sendBroadcast(new Intent(new Intent("action.liantong.order.change")));
		}
	}
	
	public static void saveConnectionConfig(String userName2, String password2, String host, int httpPort, int tcpPort)
	{
		userName = userName2;
		password = password2;
		credentials = userName + ":" + password;
		
		proxyHost = host;
		proxyPortHttp = httpPort;
		proxyPortTcp = tcpPort;
		
		SharedPrefs.putString(SolteTroApplication.mContext, "user", userName2);
		SharedPrefs.putString(SolteTroApplication.mContext, "password", password2);
		
		SharedPrefs.putString(SolteTroApplication.mContext, "PROXY_HOST", host);
		SharedPrefs.putInt(SolteTroApplication.mContext, "PROXY_PORT_TCP", tcpPort);
		SharedPrefs.putInt(SolteTroApplication.mContext, "PROXY_PORT_HTTP", httpPort);
	}

	public static void loadConnectionConfig()
	{
		// The defaults match the field initialisers, so loading before any save leaves the fields
		// unchanged.
		userName = SharedPrefs.getString(SolteTroApplication.mContext, "user", "YOUR_PROXY_USER");
		password = SharedPrefs.getString(SolteTroApplication.mContext, "password", "YOUR_PROXY_PASSWORD");
		
		proxyHost = SharedPrefs.getString(SolteTroApplication.mContext, "PROXY_HOST", "203.0.113.10");
		proxyPortHttp = SharedPrefs.getInt(SolteTroApplication.mContext, "PROXY_PORT_HTTP", 8080);
		proxyPortTcp = SharedPrefs.getInt(SolteTroApplication.mContext, "PROXY_PORT_TCP", 8143);
		
		credentials = userName + ":" + password;
	}
	
	public static boolean isAllowedNow()
	{
		boolean flag = false;
		// Wi-Fi is checked first, so the result is false on Wi-Fi even when a nonzero allow state
		// is stored.
		if(CommUtils.isWifiConnected(SolteTroApplication.mContext))	//已开wifi
		{
			AppLog.debug("isAllow() - wifi false");
		}
		else if(!isUnicomSim())			//未使用联通卡
		{
			AppLog.debug("isAllow() - sim false");
		}
		else
		{
			AppLog.debug("isAllow() - " + SharedPrefs.getInt(SolteTroApplication.mContext, "isAllow", 0));
			if(SharedPrefs.getInt(SolteTroApplication.mContext, "isAllow", 0) != 0)
			{
				flag = true;
			}
		}
		return flag;
	}
	
	
	private static boolean isUnicomSim()
	{
		boolean flag = false;
		String type = SolteTroApplication.getOperatorsType();
		// Each condition assigns flag, so the result is true when the operator type is the named
		// operator, empty, or "unknow", and false for any other value.
		if (flag = type.equals("China Unicom"))
		{
			AppLog.debug("sim type unicom");
		}
		else if (flag = TextUtils.isEmpty(type))
		{
			AppLog.debug("sim type null");
		}
		else if (flag = TextUtils.equals("unknow", type))
		{
			AppLog.debug("sim type unknow");
		}
		return flag;
	}
	
	/**
	 * 刷新联通状态
	 */
	public static void queryUnicomPackage()
	{
		doUnicomDataPackagePage page = new doUnicomDataPackagePage(null, null);
		page.setShowWaitDialogState(false);
		doUnicomDataPackagePage.upDoUnicomDataPackagePageData data = new doUnicomDataPackagePage.upDoUnicomDataPackagePageData();
		// "query" asks the server for the current package state rather than changing it.
		data.uca = "query";
		
		page.refresh(data);
	}
	
	/**
	 * 刷新联通配置
	 */
	public static void requestUnicomConfig()
	{
		LiantongConfigPage configPage = new LiantongConfigPage(null, null);
		configPage.setShowWaitDialogState(false);
		configPage.refresh("");
	}
	
	/**
	 * 记录本月已查询过流量
	 */
	public static void saveQueryMonth(boolean queried)
	{
		// Only true is recorded; false leaves the previously stored month key untouched.
		if(queried)
		{
			SharedPrefs.putString(SolteTroApplication.mContext, "LTQTime", currentMonthKey());
		}
	}
	
	private static String currentMonthKey()
	{
		Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);

        // Calendar.MONTH is zero-based, so the first month of a year gives a key ending in "-0".
        return year + "-" + month;
	}
	
	public static boolean isQueriedThisMonth()
	{
		String month = SharedPrefs.getString(SolteTroApplication.mContext, "LTQTime", "");
		String current = currentMonthKey();
        // The default "" never matches, because the current key always contains "-".
        return current.equals(month);
	}
	
	/**
	 * Order state of the operator's flow package: 0 not ordered, 1 ordered, 2 unsubscribed but
	 * still free this month.
	 */
	public static int getOrderState()
	{
		return LiantongStateHolder.getInstance().orderState;
	}
	
	/**
	 * A province can order the package unless the server's "falseList" names it. The province
	 * checked last is kept as the user's region.
	 */
	public static boolean isSupportedProvince(String provinceName)
	{
		if (TextUtils.isEmpty(provinceName))
		{
			return false;
		}
		// The province is stored before the list check, so even a rejected province becomes the
		// saved region.
		SharedPrefs.putString(SolteTroApplication.mContext, "LTRegion", provinceName);
		return whiteList == null || !whiteList.contains(provinceName);
	}
	
	/**
	 * The user's province as found by the last number lookup, "" when unknown.
	 */
	public static String getRegion()
	{
		return SharedPrefs.getString(SolteTroApplication.mContext, "LTRegion", "");
	}
	
	/**
	 * The operator state changed: the allow state is worked out again and announced.
	 */
	public static void notifyStateChanged()
	{
		// This only delegates, so it stores and broadcasts exactly as updateAllowState does.
		updateAllowState();
	}
	
}
