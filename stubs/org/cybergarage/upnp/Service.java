// Stand-in for the CyberLink for Java UPnP service org.cybergarage.upnp.Service (no registry serves
// CyberLink): a service of a device as its description lists it, with the absolute control URL
// its actions are posted to.
package org.cybergarage.upnp;

public class Service {
    private final String serviceType;
    private final String serviceId;
    private final String controlURL;

    public Service(String serviceType, String serviceId, String controlURL) {
        this.serviceType = serviceType;
        this.serviceId = serviceId;
        this.controlURL = controlURL;
    }

    public String getServiceType() {
        return serviceType;
    }

    public String getServiceID() {
        return serviceId;
    }

    public String getControlURL() {
        return controlURL;
    }

    public boolean isService(String name) {
        return name != null && (name.equals(serviceType) || name.equals(serviceId));
    }

    /**
     * The named action of this service. The stand-in does not read the service's SCPD, so any name
     * gives an action; a renderer without it answers the post with a fault.
     */
    public Action getAction(String actionName) {
        if (actionName == null || controlURL == null) {
            return null;
        }
        return new Action(this, actionName);
    }
}
