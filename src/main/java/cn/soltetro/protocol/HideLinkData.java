/*
 * A link record made only of the GeneralBaseData fields. Two records are equal when their url and
 * id match, and getKey joins id, url and name with underscores.
 */
package cn.soltetro.protocol;

import cn.soltetro.utils.AppLog;

import org.json.JSONObject;

public class HideLinkData extends GeneralBaseData
{
	private static final long serialVersionUID = 1L;
	
	@Override
	public void parse(JSONObject rootObj)
	{
		if (rootObj == null)
			return;
		
		super.parse(rootObj);
	}

	@Override
	public boolean equals(Object obj)
	{
		boolean ret = false;
		if (obj instanceof HideLinkData)
		{
			HideLinkData ext = (HideLinkData)obj;
			// name is not compared, so equal records can have different keys: the same id and url
			// with names "a" and "b" are equal, yet their keys differ.
			if (url.equals(ext.url) && id.equals(ext.id))
				ret = true;
		}
		AppLog.debug(this.getClass().getName() + ".equals() " + ret);
		return ret;
	}

	@Override
	public String getKey()
	{
		return id + "_" + url + "_" + name;
	}
	
}
