/*
 * Sends an appraiseRadio request whose parameters come from an UpApraiseData upload string.
 * Nothing is cached and no reply data is kept: parserJson always returns null and setData ignores
 * its argument. Outcomes use codes 210, 211 and 212.
 */
package cn.soltetro.protocol;

import InternetRadio.all.lib.BaseFragmentActivity;

import android.os.Handler;

public class ApraisePage extends BaseProtocolPage {

	/**
	 * 业务逻辑执行成功
	 */
	public static final int MSG_WHAT_OK = 210;
	/**
	 * 业务逻辑执行失败
	 */
	public static final int MSG_WHAT_FAIL = 211;
	/**
	 * 数据没有变化
	 */
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 212;
	
	/**
	 * 数据没有变化，默认没有
	 */
	@Override
	public int getMsgWhatDataNotChange() {
		// Literal copy of MSG_WHAT_DATA_NOT_CHANGE.
		return 212;
	}
	
	private static final long serialVersionUID = 1L;

	public ApraisePage(String requestUrl, UpApraiseData param, Handler handler, BaseFragmentActivity context, boolean cachePage) {
		super(requestUrl, param, handler, context, cachePage);

	}
	
	@Override
	public boolean supportCacheFile() {
		return false;
	}
	
	@Override
	public int getMsgWhatOk() {
		return MSG_WHAT_OK;
	}

	@Override
	public int getMsgWhatError() {
		return MSG_WHAT_FAIL;
	}
	
	/**
	 * 返回web服务器URL
	 */
	@Override
	public String getActionName() {
		return "appraiseRadio";
	}
	
	/**
	 * 返回扩展参数
	 */
	@Override
	public String getExtParam(Object data) {
		// A null parameter yields an empty extension string. Any other object must be an
		// UpApraiseData, or the cast throws.
		if (data != null) {
			UpApraiseData upLikeData = (UpApraiseData)data;
			return upLikeData.getUploadString();
		}
		return "";
	}
	
	@Override
	public Object parserJson(byte[] result) {
		
		return null;
	}

	@Override
	void setData(Object data) {
	}

}
