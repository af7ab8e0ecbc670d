package cn.fensaRo.utils;

/**
 * Play-name of a replayed programme, sent to the box as JSON (fastjson bean): cid channel id,
 * cli "playback", cnm channel name, ctp "radio", pid programme id, pda programme (back) date,
 * pbn programme name, logo.
 */
public class BackPlayName {
	/**
	 * Getter names are the JSON keys the box reads and must stay unchanged.
	 */
	private String cid;
	private String cli;
	private String cnm;
	private String ctp;
	private String pid;
	private String pda;
	private String pbn;
	private String logo;

	/**
	 * fastjson needs this constructor to rebuild the bean from JSON.
	 */
	public BackPlayName() {
	}

	/**
	 * The order is cid, cli, cnm, ctp, pid, pda, pbn, logo. All are Strings, so swapped arguments
	 * still compile.
	 */
	public BackPlayName(String cid, String cli, String cnm, String ctp, String pid, String pda, String pbn, String logo) {
		this.cid = cid;
		this.cli = cli;
		this.cnm = cnm;
		this.ctp = ctp;
		this.pid = pid;
		this.pda = pda;
		this.pbn = pbn;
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

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getPda() {
		return pda;
	}

	public void setPda(String pda) {
		this.pda = pda;
	}

	public String getPbn() {
		return pbn;
	}

	public void setPbn(String pbn) {
		this.pbn = pbn;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}
}
