/*
 * Holds a splash-screen advertisement parsed from JSON and handles taps on it. parse fills the
 * text fields, an optional AdVideoBean from "video" and the action list. onSingleTapUp records the
 * tap coordinates and view size, and click later appends them to outgoing links. OnClick tries the
 * deep link first and falls back to the actions when the link is invalid or fails to open.
 */
package InternetRadio.all.bean;

import InternetRadio.all.lib.SolteTroApplication;

import android.view.MotionEvent;
import android.view.View;

import cn.soltetro.protocol.Action;
import cn.soltetro.protocol.OutLinkData;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.JsonUtils;
import cn.soltetro.utils.AppLog;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 欢迎页广告数据
 */
public class WelcomeAd implements Serializable {
	public String welcome_message = "";
	public String welcome_picture = "";
	public String welcome_click = "";
	public String deeplink_click = "";
	public String deeplink_thclkurl = "";
	public String title = "";
	public String corner_text = "";
	public int show_type = 0;
	public int ad_pic_type = 0;
	private AdVideoBean adVideoBean = null;

	public ArrayList<Action> actionList = new ArrayList<Action>();
	
	public boolean is_video = false; //广告是否为视频

	/**
	 * 设置数据
	 * 
	 * @param obj
	 */
	public void parse(JSONObject obj) {
		if (obj != null) {
			welcome_message = JsonUtils.getString(obj, "welcome_message");
			show_type = JsonUtils.getInt(obj, "show_type");
			welcome_picture = JsonUtils.getString(obj, "welcome_picture");
			welcome_click = JsonUtils.getString(obj, "welcome_click");
			deeplink_click = JsonUtils.getString(obj, "deeplink_click");
			deeplink_thclkurl = JsonUtils.getString(obj, "deeplink_thclkurl");
			title = JsonUtils.getString(obj, "title");
			ad_pic_type = JsonUtils.getInt(obj, "ad_pic_type");
			corner_text = JsonUtils.getString(obj, "corner_text");
			is_video = JsonUtils.getBoolean(obj, "is_video");
			
			JSONObject obj_video = JsonUtils.getJsonObject(obj, "video");
			// adVideoBean is replaced only when "video" is present, so an earlier video survives a
			// reparse without it.
			if (obj_video != null ) {
				adVideoBean = new AdVideoBean();
				adVideoBean.parse(obj_video);
			}
			// Unlike the video, the actions are cleared on every non-null parse, so the list
			// matches the latest response.
			actionList.clear();
			JSONArray arr = JsonUtils.getJsonArray(obj, "action");
			if (arr != null) {
				for (int i = 0; i < arr.length(); i++) {
					JSONObject actionObj = JsonUtils.getJsonObject(arr, i);
					Action item = new Action();
					AppLog.debug("SolteTroWebViewClient getAction " + actionObj);
					item.parse(actionObj);
					actionList.add(item);
				}
			}
		}
		// This logs even when obj is null, showing whatever values were already held.
		printMe();
	}

	private void printMe() {
		AppLog.debug("printMe " + this.getClass().getName());
		AppLog.debug("printMe welcome_message: " + welcome_message);
		AppLog.debug("printMe show_type: " + show_type);
		AppLog.debug("printMe welcome_picture: " + welcome_picture);
		AppLog.debug("printMe welcome_click: " + welcome_click);
		AppLog.debug("printMe title: " + title);
	}

	/**
	 * These hold the tap position and view size from onSingleTapUp and stay zero until a tap is
	 * recorded.
	 */
	private float ux; private int dx;
	private float uy; private int dy;

	private void click(View view) {
		for (int i = 0; i < actionList.size(); i++) {
			Action action = actionList.get(i);
			if (action.iData instanceof OutLinkData) {
				OutLinkData data = (OutLinkData) action.iData;
				// This ensures there is a query start so parameters can be appended; a url "p"
				// becomes "p?&ux=12.0&uy=40.0&dx=720&dy=1280". Each call appends to the stored url
				// again.
				if (!data.url.contains("?")) {
					data.url = data.url + "?";
				}
				data.url = data.url + "&ux=" + ux + "&uy=" + uy + "&dx=" + dx
						+ "&dy=" + dy;
			}
		}
		Action.actionOnClick(actionList, view);
	}

	public void OnClick(View view) {

		// 假如是应用内唤醒
		if (CommUtils.isValidDeeplink(deeplink_click)) {

			// 跳转到目标页面
			boolean isSucceed = CommUtils.openDeepLink(
					view.getContext(), deeplink_click);
			// A failed deep link falls back to the regular actions; a successful one reports the
			// click through deeplink_thclkurl.
			if (!isSucceed) {
				click(view);
			} else {// 跳转成功，统计点击数
				SolteTroApplication.startHideWebViewNoCommonParameter(
						deeplink_thclkurl, view.getContext());
			}

		}

		else {

			click(view);
		}
	}

	public void onSingleTapUp(MotionEvent e, int width, int height) {
		dx = width;
		dy = height;
		// Raw screen coordinates are truncated to whole pixels before being stored as floats.
		ux = (int) e.getRawX();
		uy = (int) e.getRawY();
	}
	
	/**
	 * Returns an empty string when no video was parsed.
	 */
	public String getVideoId() {
		return null == adVideoBean ? "" : adVideoBean.video_id;
	}

	
	public String getVideoUrl() {
		return null == adVideoBean ? "" : adVideoBean.video_url;
	}  

	/**
	 * Returns a new empty list when no video was parsed; otherwise it returns the bean's own list,
	 * not a copy.
	 */
	public ArrayList<AdVideoBean.VideoMonitor> getVideoMonitor() {
		return null == adVideoBean ? new ArrayList<AdVideoBean.VideoMonitor>() : adVideoBean.videoMonitorList;
	}

	
	private static final long serialVersionUID = 1L;

}
