/*
 * Requests the getAodDetails action with an aod=<id> parameter and turns the JSON array in the
 * reply into a list of AodDetailsPageData. parserJson builds that list and setData stores it in
 * mData. Replies may be cached, since supportCacheFile returns true. Success, failure and
 * unchanged data are signalled with codes 210, 211 and 212.
 */
package cn.soltetro.protocol;

import InternetRadio.all.lib.BaseFragmentActivity;

import android.os.Handler;

import cn.soltetro.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;

public class AodDetailsPage extends BaseProtocolPage {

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
		// Same value as MSG_WHAT_DATA_NOT_CHANGE, written as a literal.
		return 212;
	}
	
	private static final long serialVersionUID = 1L;
	public ArrayList<AodDetailsPageData> mData;
	
	public AodDetailsPage(String requestUrl, String param, Handler handler, BaseFragmentActivity context, boolean cachePage) {
		super(requestUrl, param, handler, context, cachePage);
		// mData has no initializer, so any value assigned to it while the superclass constructor
		// runs is kept. The empty list is only a fallback.
		if(mData == null)
			mData = new ArrayList<AodDetailsPageData>();
	}
	
	@Override
	public boolean supportCacheFile() {
		return true;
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
		return "getAodDetails";
	}
	
	/**
	 * 返回扩展参数
	 */
	@Override
	public String getExtParam(Object data) {
		// The cast requires data to be a String. A null data produces "aod=null".
		return "aod="+(String)data;
	}
	
	@Override
	public Object parserJson(byte[] result) {
		
		ArrayList<AodDetailsPageData> detailsPageDatas = null;
		JSONArray dataArray = getJsonArray(result);
		// A missing array returns null rather than an empty list, so callers must handle both
		// cases.
		if (dataArray == null) {
			return detailsPageDatas;
		}
		
		detailsPageDatas = new ArrayList<AodDetailsPageData>();
		for(int i = 0; i < dataArray.length(); i++) {
			AodDetailsPageData data = new AodDetailsPageData();
			// Each entry is added before it is parsed. A null element therefore still leaves a
			// default-filled entry at its index.
			detailsPageDatas.add(data);
			data.parse(JsonUtils.getJsonObject(dataArray, i));
		}
		return detailsPageDatas;
	}

	@Override
	void setData(Object data) {
		mData = (ArrayList<AodDetailsPageData>)data;
	}

}
