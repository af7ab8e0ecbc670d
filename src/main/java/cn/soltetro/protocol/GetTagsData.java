/*
 * One tag entry: the GeneralBaseData fields plus text and name, read from keys of the same names.
 * getKey returns null.
 */
package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;

import org.json.JSONObject;

public class GetTagsData extends GeneralBaseData
{
	private static final long serialVersionUID = 1L;

	public String text;
	public String name;
	
	@Override
	public void parse(JSONObject rootObj)
	{
		if (rootObj == null)
			return;
		
		super.parse(rootObj);
		
		text = JsonUtils.getString(rootObj, "text");
		
		name = JsonUtils.getString(rootObj, "name");
	}

	@Override
	public String getKey()
	{
		return null;
	}
}
