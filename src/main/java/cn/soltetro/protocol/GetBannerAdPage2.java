/*
 * Sends the same getBannerAd action and request type as GetBannerAdPage and filters replies the
 * same way. It reports through its own message codes 6664 to 6666, so a handler can tell the two
 * requests apart by message.
 */
package cn.soltetro.protocol;

import InternetRadio.all.lib.BaseFragmentActivity;

import android.os.Handler;

import cn.soltetro.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取手机静态横幅位置数据界面
 */
public class GetBannerAdPage2 extends BaseProtocolPage {

	private static final long serialVersionUID = 1L;
	public static final int MSG_WHAT_OK = 6664;
	public static final int MSG_WHAT_FAIL = 6665;
	/**
	 * Evaluates to 6666, which keeps this class's codes apart from GetBannerAdPage's 6661 to 6663.
	 */
	public static final int MSG_WHAT_DATA_NOT_CHANGE = MSG_WHAT_FAIL + 1;

	public ArrayList<BannerAdData> mData;

	public GetBannerAdPage2(String url, UpGetBannerAdData id, Handler msgHandler,
			BaseFragmentActivity baseFragmentActivity) {
		super(url, id, msgHandler, baseFragmentActivity, true);
		if (mData == null) {
			mData = new ArrayList<BannerAdData>();
		}
	}

	/**
	 * 子类是否使用cache文件
	 */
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
	 * 服务器请求的动作名称
	 */
	@Override
	public String getActionName() {
		return "getBannerAd";
	}

	@Override
	public String getExtParam(Object param) {
		// Empty string when no request object is given; any other type than UpGetBannerAdData
		// fails the cast.
		String usParam = "";
		UpGetBannerAdData data = (UpGetBannerAdData) param;
		if (data != null) {
			usParam = data.getUploadString();
		}
		return usParam;
	}

	@Override
	public Object parserJson(byte[] result) {
		Object retObj = null;
		JSONArray array = getJsonArray(result);
		if (array != null) {
			retObj = new ArrayList<BannerAdData>();
			final int count = array.length();
			for (int i = 0; i < count; i++) {
				JSONObject jsonObject = JsonUtils.getJsonObject(array, i);
				BannerAdData itemData = new BannerAdData();
				itemData.parse(jsonObject);
				// Only entries whose result equals "1" are kept; a null result fails the check
				// without error.
				if ("1".equals(itemData.result)) {
					((ArrayList<BannerAdData>) retObj).add(itemData);
				}
			}
		}
		return retObj;
	}

	@Override
	void setData(Object obj) {
		mData = (ArrayList<BannerAdData>) obj;
	}

	@Override
	public int getMsgWhatDataNotChange() {
		return MSG_WHAT_DATA_NOT_CHANGE;
	}

}
