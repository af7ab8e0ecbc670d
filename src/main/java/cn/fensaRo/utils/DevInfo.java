package cn.fensaRo.utils;

import java.io.Serializable;

/**
 * A speaker box as found by the LAN discovery (devDiscovery notifications): MAC, IP and TCP port of
 * its control channel, name, protocol version and property. Sent in bundles under "CurDevInfo".
 */
public class DevInfo implements Serializable {
	/**
	 * Kept fixed so copies passed in a bundle stay readable when fields are added.
	 */
	private static final long serialVersionUID = 1L;

	public String devMacString = "";
	public String devIPString = "";
	/**
	 * The port is kept as text; WifiUtils.parseInt turns it into an int, with 0 for bad text.
	 */
	public String devPortString = "";
	public String devNameString = "";
	public String devVersionString = "";
	public String devPropertyString = "";
}
