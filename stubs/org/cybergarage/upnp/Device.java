// Stand-in for the CyberLink for Java UPnP device org.cybergarage.upnp.Device (no registry serves
// CyberLink). Holds a renderer's description fields; new Device() is an empty device, which the
// app uses for "this phone".
package org.cybergarage.upnp;

public class Device {
    private String friendlyName;
    private String udn;
    private String deviceType;
    private String location;

    public Device() {
    }

    public Device(String friendlyName, String udn, String deviceType, String location) {
        this.friendlyName = friendlyName;
        this.udn = udn;
        this.deviceType = deviceType;
        this.location = location;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public void setFriendlyName(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public String getUDN() {
        return udn;
    }

    public void setUDN(String udn) {
        this.udn = udn;
    }

    /** The UDN without its "uuid:" prefix; null for an empty device. */
    public String getUUID() {
        if (udn == null) {
            return null;
        }
        return udn.startsWith("uuid:") ? udn.substring(5) : udn;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public boolean isDeviceType(String type) {
        return type != null && type.equals(deviceType);
    }

    @Override
    public String toString() {
        return friendlyName + " (" + udn + ")";
    }
}
