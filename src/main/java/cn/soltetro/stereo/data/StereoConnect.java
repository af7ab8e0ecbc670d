/*
 * Holds one host's name, MAC, address, port and play and automatic flags, with methods that copy
 * values in from another StereoConnect or from a DevInfo; StereoDao persists five of these fields,
 * keyed by MAC.
 */
package cn.soltetro.stereo.data;

import cn.fensaRo.utils.DevInfo;

public class StereoConnect extends Stereo {

	public StereoConnect() {
		// Passes 2 to the Stereo constructor, where StereoScene passes 1.
		super(2);
	}

	private static final long serialVersionUID = 1L;

	public String name = "";
	public String mac = "";
	public int automatic = 1;
	/**
	 * StereoDao neither writes nor reads this field, so hosts loaded from the database keep the
	 * default 1.
	 */
	public int isplay = 1;// 播放选择1 0
	public String IPString = "";
	public String PortString = "";

	private boolean isSearch;
	
	public void setIsSearch(boolean isSearch) {
		this.isSearch = isSearch;
	}
	
	public boolean getIsSearch() {
		return isSearch;
	}

	public String getIPString() {
		return IPString;
	}

	public void setIPString(String iPString) {
		this.IPString = iPString;
	}

	public String getPortString() {
		return PortString;
	}

	public void setPortString(String PortString) {
		this.PortString = PortString;
	}

	public int getisplay() {
		return isplay;
	}

	public void setisplay(int isplay) {
		this.isplay = isplay;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public int getAutomatic() {
		return automatic;
	}

	public void setAutomatic(int automatic) {
		this.automatic = automatic;
	}

	/**
	 * Copies all six public fields from connect but not isSearch; connect must not be null.
	 */
	public void update(StereoConnect connect) {
		this.setAutomatic(connect.getAutomatic());
		this.setIPString(connect.getIPString());
		this.setisplay(connect.getisplay());
		this.setMac(connect.getMac());
		this.setName(connect.getName());
		this.setPortString(connect.getPortString());
	}
	
	public void updateforLocal(StereoConnect connect) {
		this.setAutomatic(connect.getAutomatic());
	}

	/**
	 * Overwrites the four fields the device reports, keeps automatic and isplay, and returns this
	 * so calls can be chained.
	 */
	public StereoConnect updateforDevice(DevInfo devInfo) {
		this.setIPString(devInfo.devIPString);
		this.setMac(devInfo.devMacString);
		this.setName(devInfo.devNameString);
		this.setPortString(devInfo.devPortString);
		return this;
	}
}
