/*
 * Sends the getCTR action with parameters taken from an UploadgetCTR object and reads nothing
 * back. parserJson returns null and setData keeps nothing. It is built without a handler and with
 * the wait dialog turned off.
 */
package cn.soltetro.protocol;

import InternetRadio.all.lib.BaseFragmentActivity;

/**
 * 协议：电台播放次数（getCTR）
 */
/** 需缓存文件 */
 public class GetCtr extends BaseProtocolPage
{
	private static final long serialVersionUID = 1L;
	public final static int MSG_WHAT_OK = 297;
	public final static int MSG_WHAT_FAIL = 298;
	public final static int MSG_WHAT_DATA_NOT_CHANGE = 299;

	public GetCtr(UploadgetCTR upData, BaseFragmentActivity ctx)
	{
		super(null, upData, null, ctx);
		
		setShowWaitDialogState(false);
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
		return "getCTR";
	}
	
	@Override
	public String getExtParam(Object ext)
	{
		// Any ext that is not an UploadgetCTR throws ClassCastException here; a null ext sends no
		// parameters.
		UploadgetCTR upData = (UploadgetCTR)ext;
		if (upData != null)
		{
			return upData.getUploadString();
		}
		else
		{
			return "";
		}
	}

	@Override
	public Object parserJson(byte[] bt)
	{
		// The reply body is never read.
		return null;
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
