/*
 * Fetches audio ads with the getAudioAd action, using parameters built from UpAudioAdData. The
 * reply's JSON array is parsed into AudioAdData entries, and setData stores them in mData.
 * Responses are not cached. Outcomes are signalled with codes 200, 201 and 202.
 */
package cn.soltetro.protocol;

import InternetRadio.all.lib.BaseFragmentActivity;

import android.os.Handler;

import cn.soltetro.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 獲取音频广告页面
 */
public class AudioAd extends BaseProtocolPage {
	
	/**
	 * 业务逻辑执行成功
	 */
	public static final int MSG_WHAT_OK = 200;
	/**
	 * 业务逻辑执行失败
	 */
	public static final int MSG_WHAT_FAIL = 201;
	/**
	 * 数据没有变化
	 */
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 202;
	
	/**
	 * 数据没有变化，默认没有
	 */
	@Override
	public int getMsgWhatDataNotChange() {
		// Literal copy of MSG_WHAT_DATA_NOT_CHANGE.
		return 202;
	}
	
	private static final long serialVersionUID = 1L;
	public ArrayList<AudioAdData> mData;
	
	public AudioAd(String requestUrl, UpAudioAdData param, Handler handler, BaseFragmentActivity context, boolean cachePage) {
		super(requestUrl, param, handler, context, cachePage);
		
		// mData has no initializer, so a value set while the superclass constructor runs is kept.
		// Otherwise an empty list is created.
		if(mData == null)
			mData = new ArrayList<AudioAdData>();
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
		return "getAudioAd";
	}
	
	/**
	 * 返回扩展参数
	 */
	@Override
	public String getExtParam(Object data) {
		// A null parameter gives an empty string. Any other object must be an UpAudioAdData, or
		// the cast throws.
		if (data != null) {
			UpAudioAdData upLikeData = (UpAudioAdData)data;
			return upLikeData.getUploadString();
		}
		return "";
	}
	
	@Override
	public Object parserJson(byte[] result) {
		
		ArrayList<AudioAdData> advertisementDatas = null;
		JSONArray dataArray = getJsonArray(result);
		// A missing array gives null, not an empty list.
		if (dataArray == null) {
			return advertisementDatas;
		}
		
		advertisementDatas = new ArrayList<AudioAdData>();
		for(int i = 0; i < dataArray.length(); i++) {
			AudioAdData discoveryItemData = new AudioAdData();
			// Each entry is added before parsing, so a null element leaves an ad with empty ad_id
			// and ad_url.
			advertisementDatas.add(discoveryItemData);
			discoveryItemData.parse(JsonUtils.getJsonObject(dataArray, i));
		}
		return advertisementDatas;
	}

	@Override
	void setData(Object data) {
		// Passing null here sets mData to null, replacing the empty list made in the constructor.
		mData = (ArrayList<AudioAdData>)data;
	}

}
