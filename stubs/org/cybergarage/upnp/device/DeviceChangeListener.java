// Stand-in for the CyberLink for Java UPnP listener org.cybergarage.upnp.device.DeviceChangeListener
// (no registry serves CyberLink): told by a ControlPoint when a device appears or goes away.
package org.cybergarage.upnp.device;

import org.cybergarage.upnp.Device;

public interface DeviceChangeListener {
    void deviceAdded(Device dev);

    void deviceRemoved(Device dev);
}
