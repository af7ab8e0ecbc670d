// Stand-in for the CyberLink for Java UPnP device org.cybergarage.upnp.Device (no registry serves
// CyberLink). Holds a renderer's description fields; new Device() is an empty device, which the
// app uses for "this phone". A device found by the ControlPoint also holds the services its
// description lists.
package org.cybergarage.upnp;

import java.util.ArrayList;
import java.util.List;

public class Device {
    private String friendlyName;
    private String udn;
    private String deviceType;
    private String location;
    private final List<Service> services = new ArrayList<Service>();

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

    public void addService(Service service) {
        services.add(service);
    }

    /** The service with this type or id; null when the device has none (an empty device has none). */
    public Service getService(String name) {
        for (Service service : services) {
            if (service.isService(name)) {
                return service;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return friendlyName + " (" + udn + ")";
    }
}
