/*
 * A push message that points to a download page. parse lets the parent fill the common fields,
 * then forces type 15 and reads activity, url and name from the same object.
 */
package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;
import cn.soltetro.utils.AppLog;

import org.json.JSONObject;

public class AutoDownApkData extends PushMsgData {
	private static final long serialVersionUID = 2L;
	
	/**
	 * 程序的引导下载界面
	 */
	public String activity = "";

	public AutoDownApkData() {
	}
	
	@Override
	public void parse(JSONObject jsonObject){
		JSONObject bodyObject = jsonObject; //消息体数据
		if (bodyObject != null) {
			// The superclass parse runs first, so the values assigned after it, including type,
			// replace anything it set.
			super.parse(jsonObject);
			type = 15;
			activity = JsonUtils.getString(bodyObject, "activity");
			url = JsonUtils.getString(bodyObject, "url");
			name = JsonUtils.getString(bodyObject, "name");
		}
		// Runs even for null input, logging the empty defaults.
		printMe();
	}
	
	private void printMe() {
		AppLog.debug("AutoDownApkData printMe " + getClass().getName());
		AppLog.debug("AutoDownApkData printMe activity: " + activity);
		AppLog.debug("AutoDownApkData printMe url: " + url);
		AppLog.debug("AutoDownApkData printMe name: " + name);
	}
}
