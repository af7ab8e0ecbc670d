/*
 * Turns a share request into a parameter string: getUploadString appends rtp, rid and stp in that
 * order through CommUtils.appendParam, logs the three values and returns the text.
 */
package cn.soltetro.protocol;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.AppLog;

public class ShareUploadData
{
	private static final long serialVersionUID = 1L;

	public String rtp = "";
	public String rid = "";
	/**
	 * Default target list, two entries separated by "|".
	 */
	public String stp = "sina_weibo|qq_zone";

	public String getUploadString()
	{
		StringBuffer sb = new StringBuffer();

		CommUtils.appendParam(sb, "rtp", rtp);
		CommUtils.appendParam(sb, "rid", rid);
		CommUtils.appendParam(sb, "stp", stp);
		printMe();

		return sb.toString();
	}

	private void printMe()
	{
		AppLog.debug("printMe " + getClass().getName());

		AppLog.debug("printMe " + "rtp: " + rtp);
		AppLog.debug("printMe " + "rid: " + rid);
		AppLog.debug("printMe " + "stp: " + stp);
	}

}
