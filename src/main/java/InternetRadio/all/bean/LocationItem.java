/*
 * Keeps the last known location as strings in one shared instance. Numeric setters convert their
 * values with toString, and the getters return the stored strings, which are empty until set.
 * setCity also saves the city through LocationPrefs with the application context, so that value is
 * kept outside this object. printMe writes every field to the debug log.
 */
package InternetRadio.all.bean;

import InternetRadio.all.lib.SolteTroApplication;

import cn.soltetro.utils.LocationPrefs;
import cn.soltetro.utils.AppLog;

import java.io.Serializable;

/**
 * 基于位置
 */
public class LocationItem implements Serializable {
	private static LocationItem gInstance = null;
	
	private String mTime = "";
	private String mLocType = "";
	private String mLatitude = "";
	private String mLongitude = "";
	private String mRadius = "";
	private String mProvince = "";
	private String mCity = "";
	private String mDistrict = "";
	private String mAddrStr = ""; 
	
	/**
	 * Lazily creates the shared instance on the first call; later calls return the same object.
	 */
	public static LocationItem getInstance() {
		if (gInstance == null) {
			gInstance = new LocationItem();
		}
		return gInstance;
	}

	public void setTime(String time) {
		mTime = time;
	}

	/**
	 * Stores the type as text, so 61 becomes "61".
	 */
	public void setLocType(int locType) {
		mLocType = Integer.toString(locType);
	}

	/**
	 * Double.toString turns 39.9 into "39.9", the form getLatitude later returns.
	 */
	public void setLatitude(double latitude) {
		mLatitude = Double.toString(latitude);
	}
	
	public void setLongitude(double longitude) {
		mLongitude = Double.toString(longitude);
	}
	
	public void setRadius(float radius) {
		mRadius = Float.toString(radius);
	}
	
	public void setProvince(String province) {
		mProvince = province;
	}
	
	public void setCity(String city) {
		// Persists the city through LocationPrefs with the application context before updating the
		// in-memory copy.
		LocationPrefs.saveCity(SolteTroApplication.mContext, city);
		mCity = city;
	}
	
	public void setDistrict(String district) {
		mDistrict = district;
	}
	
	
	public void setAddrStr(String addrStr) {
		mAddrStr = addrStr;
	}
	
	
	public String getTime() {
		return mTime;
	}
	
	public String getLocType() {
		return mLocType;
	}
	
	public String getLatitude() {
		return mLatitude;
	}
	
	public String getLongitude() {
		return mLongitude;
	}
	
	public String getRadius() {
		return mRadius;
	}
	
	public String getProvince() {
		return mProvince;
	}
	
	public String getCity() {
		return mCity;
	}
	
	public String getDistrict() {
		return mDistrict;
	}
	
	public String getAddrStr() {
		return mAddrStr;
	}
	
	public void printMe() {
		AppLog.debug("LocationItem mTime: " + mTime);
		AppLog.debug("LocationItem mLocType: " + mLocType);
		AppLog.debug("LocationItem mLatitude: " + mLatitude);
		AppLog.debug("LocationItem mLongitude: " + mLongitude);
		AppLog.debug("LocationItem mRadius: " + mRadius);
		AppLog.debug("LocationItem mProvince: " + mProvince);
		AppLog.debug("LocationItem mCity: " + mCity);
		AppLog.debug("LocationItem mDistrict: " + mDistrict);
		AppLog.debug("LocationItem mAddrStr: " + mAddrStr);
	}

	private static final long serialVersionUID = 1L;

}
