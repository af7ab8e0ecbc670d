/*
 * Extends BaseData with a "type" string, read from a JSON object after the base fields. The type
 * is logged after every parse call, even when the object is null.
 */
package cn.soltetro.protocol;

import cn.soltetro.utils.AppLog;
import cn.soltetro.utils.JsonUtils;

import org.json.JSONObject;

public class UserPhotosData extends BaseData
{
	private static final long serialVersionUID = 1L;

	public String type = "";

	@Override
	public void parse(JSONObject obj)
	{
		if (obj != null)
		{
			super.parse(obj);
			type = JsonUtils.getString(obj, "type");
		}

		printMe();
	}

	private void printMe()
	{
		AppLog.debug( "printMe " + getClass().getName());

		AppLog.debug( "printMe " + "type: " + type);
    }
}
