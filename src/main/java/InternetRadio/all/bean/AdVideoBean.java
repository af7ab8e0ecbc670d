/*
 * Holds one video advertisement parsed from JSON: parse copies the duration, URL, id and validity
 * fields, then rebuilds videoMonitorList from the "video_monitor" array, one VideoMonitor per
 * element. Each VideoMonitor parses its own element's "time" and "url". A null object leaves every
 * field unchanged.
 */
package InternetRadio.all.bean;

import cn.soltetro.utils.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 广告视频数据
 */
public class AdVideoBean implements Serializable {
	public String video_id = "";
	public int video_dur;
	public String video_url = "";
	public String video_valid;
	
	// 广告监播地址数据
	public ArrayList<VideoMonitor> videoMonitorList = new ArrayList<VideoMonitor>();
	
	public class VideoMonitor implements Serializable {
		private static final long serialVersionUID = 1L;
		public int time;
		public String url;
		
		/**
		 *  设置数据
		 * @param obj
		 */
		public void parse(JSONObject obj) {
			if (obj == null) {
				return;
			}
			time = JsonUtils.getInt(obj, "time");
			url = JsonUtils.getString(obj, "url");
		}
	}
	
	/**
	 *  设置数据
	 * @param obj
	 */
	public void parse(JSONObject obj) {
		if (obj == null) {
			return;
		}
		video_dur = JsonUtils.getInt(obj, "video_dur");
		video_url = JsonUtils.getString(obj, "video_url");
		video_id = JsonUtils.getString(obj, "video_id");
		video_valid = JsonUtils.getString(obj, "video_valid");
		
		JSONArray arr = JsonUtils.getJsonArray(obj, "video_monitor");
		if (arr != null) {
			// The list is cleared only when the array is present, so a response without
			// "video_monitor" keeps the earlier entries.
			videoMonitorList.clear();
			for (int i = 0; i < arr.length(); i++) {
				JSONObject adObj = JsonUtils.getJsonObject(arr, i);
				VideoMonitor vm = new VideoMonitor();
				vm.parse(adObj);
				videoMonitorList.add(vm);
			}
		}
	}
	
	private static final long serialVersionUID = 1L;

}
