package cn.soltetro.utils;

import InternetRadio.all.lib.SolteTroApplication;

/**
 * The channel ids this build runs under, read from the manifest by SolteTroApplication.
 */
public class ChannelData {

	public String getChannelId() {
		// Both ids come back as text, whatever type the application holds them in.
		return String.valueOf(SolteTroApplication.getChannelID());
	}

	public String getChannelSubId() {
		return String.valueOf(SolteTroApplication.getSubVersionID());
	}
}
