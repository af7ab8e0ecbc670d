/*
 * Common fields for server items, filled by parse from a JSON object. name prefers the title key,
 * intro and introduction stand in for each other, and uptime is kept as a number that getUpTime
 * turns into display text.
 */
package cn.soltetro.protocol;

import android.text.TextUtils;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.JsonUtils;
import cn.soltetro.utils.AppLog;

import java.io.Serializable;

import org.json.JSONObject;

public class BaseData implements Serializable {

	private static final long serialVersionUID = 3L;
	
	public static final String Line2Space = "    ";
	
	public String id;
	public String name;
	public String url;
	public String steroPlayUrl;
	
	public String intro;
	
	public String introduction;
	
	public String share_play_url;
	
	public String typeStr; //从服务器拿过来的类型文本字段，用来界面显示用
	
	private long uptime;
	
	public BaseData() {
		id = "";
		name = "";
		url ="";
		intro ="";
		introduction ="";
		share_play_url ="";
		typeStr = "";
		uptime = 0;
	}
	
	public void parse(JSONObject jsonObject){
		if (jsonObject != null) {
			id = JsonUtils.getString(jsonObject, "id");
			
			// title wins; the name key is only read when title is empty.
			name = JsonUtils.getString(jsonObject, "title");
			if (TextUtils.isEmpty(name)) {
				name = JsonUtils.getString(jsonObject, "name");
			}
			
			url = JsonUtils.getString(jsonObject, "url");
			intro = JsonUtils.getString(jsonObject, "intro");
			introduction = JsonUtils.getString(jsonObject, "introduction");
			share_play_url = JsonUtils.getString(jsonObject, "share_play_url");
			typeStr = JsonUtils.getString(jsonObject, "type");
			
			//上传时间的获取
			String time = JsonUtils.getString(jsonObject, "uptime");
			uptime = CommUtils.stringToLong(time);
			
			intro = intro.trim();
			introduction = introduction.trim();
			// After trimming, an empty field copies the other one. For example, intro "" and
			// introduction "Hi" both become "Hi". If both are empty, both stay empty.
			if (TextUtils.isEmpty(intro)) { //两个字段没有一定有一个
				intro = introduction;
			}
			if (TextUtils.isEmpty(introduction)) {
				introduction = intro;
			}
		}
		printMe();
	}
	
	private void printMe() {
		AppLog.debug("printMe " + getClass().getName());
		AppLog.debug("printMe id: " + id);
		AppLog.debug("printMe name: " + name);
		AppLog.debug("printMe url: " + url);
		AppLog.debug("printMe intro: " + intro);
		AppLog.debug("printMe introduction: " + introduction);
	}
	
	/** uptime字段格式化后的显示文本 */
	public String getUpTime(){
		// Zero is the default, kept when parse never runs or uptime is absent, and it shows as 刚刚
		// (just now).
		if(uptime==0){
			return "刚刚";
		}
		return CommUtils.formatUpdateTime(uptime);
	}
	
	//是否可用判断
	public boolean isAvailable() {
		// An item counts as available only when its url is non-empty.
		return !TextUtils.isEmpty(url);
	}
}
