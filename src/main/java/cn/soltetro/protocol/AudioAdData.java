/*
 * Holds one audio ad's id and media URL, both read as strings. A null object keeps the
 * empty-string defaults.
 */
package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 广告数据
 */
public class AudioAdData implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	public String ad_id = "";
	public String ad_url = "";
	
	public AudioAdData() {
		
	}
	
	public void parse(JSONObject jsonObject) {
		if (jsonObject != null) {
			this.ad_id = JsonUtils.getString(jsonObject, "ad_id");
			this.ad_url = JsonUtils.getString(jsonObject, "ad_url");
		}
	}
}
