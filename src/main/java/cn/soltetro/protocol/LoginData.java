/*
 * A login reply record: the base fields plus success and error strings read from keys of the same
 * names, which replace their "loginSuccess" and "loginError" starting values.
 */
package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;

import org.json.JSONObject;

public class LoginData extends GeneralBaseData
{
	private static final long serialVersionUID = 1L;

	public String success = "loginSuccess";
	public String error = "loginError";

	@Override
	public void parse(JSONObject rootObj)
	{
		super.parse(rootObj);
		success = JsonUtils.getString(rootObj, "success");
		error = JsonUtils.getString(rootObj, "error");
	}

	@Override
	public String getKey()
	{
		// Every login record returns the same empty key.
		return "";
	}
}
