/*
 * Holds a named point with latitude, longitude and altitude, all zero by default.
 */
package InternetRadio.all.bean;

/**
 * 地理位置
 */
public class GeoLocation {
    public String name = "";
    public double latitude = 0;
    public double longitude = 0;
    public double altitude = 0;
}
