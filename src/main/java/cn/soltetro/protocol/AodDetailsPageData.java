/*
 * Holds one on-demand programme's details. The item's own fields go into aod, the nested radio and
 * program objects are parsed separately, and the dj array becomes a host list. parse also joins
 * the host names into djName for display.
 */
package cn.soltetro.protocol;

import cn.soltetro.utils.AppLog;
import cn.soltetro.utils.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点播节目的详情页面
 *
 */
public class AodDetailsPageData implements Serializable  {
	
	private static final long serialVersionUID = 1L;
	
	public AodData aod = new AodData();
	public RadioData radio = new RadioData();
	public ProgramData program = new ProgramData();
	public ArrayList<DjData> dj = new ArrayList<DjData>();
	public String djName = ""; //主持人姓名的拼接，用于在界面显示
	
	public AodDetailsPageData() {
		
	}
	
	public void parse(JSONObject jsonObject) {
		// A null object leaves every field at its default, and only the debug log runs.
		if (jsonObject != null) {
			aod.parse(jsonObject);
			
			JSONObject radioJson = JsonUtils.getJsonObject(jsonObject, "radio");
			radio.parse(radioJson);
			
			JSONObject programJson = JsonUtils.getJsonObject(jsonObject, "program");
			program.parse(programJson);
			try {
				JSONArray djArray = JsonUtils.getJsonArray(jsonObject, "dj");
				if (djArray != null && djArray.length() > 0) {
					for(int i = 0; i < djArray.length(); i++) {
						DjData data = new DjData();
						dj.add(data);
						data.parse((JSONObject) djArray.get(i));
						// Each name is added with a leading space, so hosts A and B give " A B".
						// Calling parse again appends to both dj and djName instead of replacing
						// them.
						djName += " " + data.name;
					}
				}
			} catch (JSONException e) {
				AppLog.error(e);
			}
		}
		printMe();
	}
	
	private void printMe() {
		AppLog.debug("printMe " + getClass().getName());
	}
}
