package cn.fensaRo.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * Wi-Fi helpers for the speaker box: the SSID and IPv4 address of the phone's current Wi-Fi
 * connection (null when Wi-Fi is off or not connected) and a lenient int parse for port strings.
 */
public class WifiUtils {

	private static WifiInfo getConnection(Context context) {
		if (context == null) {
			return null;
		}
		WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// With Wi-Fi switched off, no connection info is asked for.
		if (wm == null || !wm.isWifiEnabled()) {
			return null;
		}
		return wm.getConnectionInfo();
	}

	/**
	 * SSID of the current Wi-Fi network without the quotes Android puts around it, or null.
	 */
	public static String getSsid(Context context) {
		WifiInfo info = getConnection(context);
		if (info == null) {
			return null;
		}
		String ssid = info.getSSID();
		if (ssid == null) {
			return null;
		}
		// A UTF-8 SSID comes quoted: "\"home\"" becomes home. An unquoted SSID is kept as it is.
		if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
			ssid = ssid.substring(1, ssid.length() - 1);
		}
		// These values stand for no known or a hidden network and count as no SSID.
		if (ssid.length() == 0 || "<unknown ssid>".equals(ssid) || "0x".equals(ssid)) {
			return null;
		}
		return ssid;
	}

	/**
	 * The phone's IPv4 address on Wi-Fi as "a.b.c.d", or null when it has none.
	 */
	public static String getIpAddress(Context context) {
		WifiInfo info = getConnection(context);
		if (info == null) {
			return null;
		}
		int ip = info.getIpAddress();
		// 0 means no address is assigned.
		if (ip == 0) {
			return null;
		}
		// WifiInfo keeps the address in little-endian order.
		return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
	}

	/**
	 * Parses a decimal string (surrounding spaces allowed); anything else gives 0.
	 */
	public static int parseInt(String value) {
		if (value == null) {
			return 0;
		}
		try {
			// Spaces are trimmed: "8080 " gives 8080, while "80a" and values beyond int range give
			// 0.
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
