// Stand-in for the CyberLink for Java UPnP list org.cybergarage.upnp.DeviceList (no registry serves
// CyberLink): the devices a ControlPoint knows.
package org.cybergarage.upnp;

import java.util.Vector;

public class DeviceList extends Vector<Device> {

    public Device getDevice(int n) {
        return get(n);
    }
}
