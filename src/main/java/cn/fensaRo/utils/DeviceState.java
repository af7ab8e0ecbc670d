package cn.fensaRo.utils;

/**
 * The box's state as answered to GET_DEVICE_STATE (all values as the box sends them).
 */
public class DeviceState {
	/**
	 * Fields are empty strings, never null, until the box's answer fills them.
	 */
	public String adapter = "";
	public String aux = "";
	public String battery = "";
	public String mute = "";
	public String sd = "";
	public String sleepMode = "";
	public String vol = "";
	public String wifi = "";
}
