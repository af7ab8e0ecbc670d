package cn.fensaRo.utils;

/**
 * Play-name of a live station, sent to the box as JSON (fastjson bean): cid channel id, cli "live",
 * cnm channel name, ctp "radio", logo channel logo.
 */
public class LivePlayName {
	/**
	 * Getter names are the JSON keys the box reads.
	 */
	private String cid;
	private String cli;
	private String cnm;
	private String ctp;
	private String logo;

	public LivePlayName() {
	}

	/**
	 * The order is cid, cli, cnm, ctp, logo. All are Strings, so swapped arguments still compile.
	 */
	public LivePlayName(String cid, String cli, String cnm, String ctp, String logo) {
		this.cid = cid;
		this.cli = cli;
		this.cnm = cnm;
		this.ctp = ctp;
		this.logo = logo;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getCli() {
		return cli;
	}

	public void setCli(String cli) {
		this.cli = cli;
	}

	public String getCnm() {
		return cnm;
	}

	public void setCnm(String cnm) {
		this.cnm = cnm;
	}

	public String getCtp() {
		return ctp;
	}

	public void setCtp(String ctp) {
		this.ctp = ctp;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}
}
