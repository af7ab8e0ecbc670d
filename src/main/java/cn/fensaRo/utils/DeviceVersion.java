package cn.fensaRo.utils;

/**
 * The box's firmware versions as answered to GET_DEVICE_VERSION (the heartbeat).
 */
public class DeviceVersion {
	/**
	 * Both are empty, not null, until the answer fills them.
	 */
	public String mainVersion = "";
	public String mcuVersion = "";
}
