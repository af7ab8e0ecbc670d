/*
 * A link record made only of the GeneralBaseData fields. Records are equal when url and id match,
 * and getKey joins id, url and name with underscores.
 */
package cn.soltetro.protocol;

import cn.soltetro.utils.AppLog;

import org.json.JSONObject;

public class InLinkData extends GeneralBaseData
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
		if (obj instanceof InLinkData)
		{
			InLinkData ext = (InLinkData)obj;
			// name is left out of the comparison, so two equal records may still give different
			// keys.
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
