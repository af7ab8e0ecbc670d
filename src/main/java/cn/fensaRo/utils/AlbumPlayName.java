package cn.fensaRo.utils;

/**
 * Play-name of an album chapter, sent to the box as JSON (fastjson bean): ad album id, cd chapter id,
 * an album name, ctp "chapter", cn chapter name, logo.
 */
public class AlbumPlayName {
	/**
	 * Getter names become the JSON keys the box reads, so renaming a getter renames its key.
	 */
	private String ad;
	private String cd;
	private String an;
	private String ctp;
	private String cn;
	private String logo;

	/**
	 * The no-argument constructor and setters let fastjson build the bean back from JSON.
	 */
	public AlbumPlayName() {
	}

	public AlbumPlayName(String ad, String cd, String an, String ctp, String cn, String logo) {
		this.ad = ad;
		this.cd = cd;
		this.an = an;
		this.ctp = ctp;
		this.cn = cn;
		this.logo = logo;
	}

	public String getAd() {
		return ad;
	}

	public void setAd(String ad) {
		this.ad = ad;
	}

	public String getCd() {
		return cd;
	}

	public void setCd(String cd) {
		this.cd = cd;
	}

	public String getAn() {
		return an;
	}

	public void setAn(String an) {
		this.an = an;
	}

	public String getCtp() {
		return ctp;
	}

	public void setCtp(String ctp) {
		this.ctp = ctp;
	}

	public String getCn() {
		return cn;
	}

	public void setCn(String cn) {
		this.cn = cn;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}
}
