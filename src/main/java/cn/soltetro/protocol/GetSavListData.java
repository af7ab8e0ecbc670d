/*
 * Holds one saved-station record: sixteen public string fields, all starting as empty strings,
 * that parse copies from the JSON keys of the same names. It is Serializable, so a record can be
 * stored or passed as a whole.
 */
package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class GetSavListData implements Serializable
{
	public static final long serialVersionUID = 1L;
	
	public String logo = "";
	public String sort_marker = "";
	public String CNameEn = "";
	public String Hot = "";
	public String RID = "";
	public String CodeRate = "";;
	public String SampleRate = "";
	public String AreaOfTree = "";
	public String CAddr = "";
	public String CID = "";
	public String CName = "";
	public String ChannlStatus = "";
	public String AreaType = "";
	public String FM = "";
	public String RadioType = "";
	public String TYPE = "";
	
	/**
	 * A null object leaves every field at its current value. Otherwise each field is overwritten
	 * with whatever JsonUtils.getString gives for its key.
	 */
	public void parse(JSONObject rootObj)
	{
		// 解析JSON
		if (rootObj != null)
		{
			logo = JsonUtils.getString(rootObj, "logo");
			sort_marker = JsonUtils.getString(rootObj, "sort_marker");
			CNameEn = JsonUtils.getString(rootObj, "CNameEn");
			Hot = JsonUtils.getString(rootObj, "Hot");
			RID = JsonUtils.getString(rootObj, "RID");
			CodeRate = JsonUtils.getString(rootObj, "CodeRate");
			SampleRate = JsonUtils.getString(rootObj, "SampleRate");
			AreaOfTree = JsonUtils.getString(rootObj, "AreaOfTree");;
			CAddr = JsonUtils.getString(rootObj, "CAddr");
			CID = JsonUtils.getString(rootObj, "CID");
			CName = JsonUtils.getString(rootObj, "CName");
			ChannlStatus = JsonUtils.getString(rootObj, "ChannlStatus");
			AreaType = JsonUtils.getString(rootObj, "AreaType");
			FM = JsonUtils.getString(rootObj, "FM");
			RadioType = JsonUtils.getString(rootObj, "RadioType");
			TYPE = JsonUtils.getString(rootObj, "TYPE");
		}
	}
	
}
