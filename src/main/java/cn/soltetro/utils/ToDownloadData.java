package cn.soltetro.utils;

import cn.soltetro.protocol.GeneralBaseData;

/**
 * A chapter queued for automatic download (an update of a collected album), with the album it
 * belongs to. id, name and url are the chapter's.
 */
public class ToDownloadData extends GeneralBaseData {
	private static final long serialVersionUID = 1L;

	public String albumId = "";
	public String albumName = "";
	public String albumUrl = "";
	public String albumLogo = "";

	@Override
	public String getKey() {
		// Keyed by the chapter id only; the album fields play no part in the key.
		return "todownload_" + id;
	}
}
