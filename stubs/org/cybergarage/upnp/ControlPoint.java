// Stand-in for the CyberLink for Java UPnP control point org.cybergarage.upnp.ControlPoint (no
// registry serves CyberLink). It searches on loopback only: search() sends an SSDP M-SEARCH to
// 127.0.0.1:1900, reads the device description at the LOCATION of each answer and keeps the device.
// A device that no longer answers a search is dropped. With nothing announced there, it finds none.
package org.cybergarage.upnp;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.cybergarage.upnp.device.DeviceChangeListener;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ControlPoint {
    private static final String SSDP_HOST = "127.0.0.1";
    private static final int SSDP_PORT = 1900;
    private static final int MX_SECONDS = 1;
    private static final int TIMEOUT_MS = 3000;

    private final DeviceList devices = new DeviceList();
    private final List<DeviceChangeListener> listeners = new ArrayList<DeviceChangeListener>();
    private DatagramSocket socket;

    /**
     * Only binds a loopback socket. CyberLink's start() also sends a first search, but here
     * nothing is found until search() is called.
     */
    public synchronized boolean start() {
        if (socket != null) {
            return true;
        }
        try {
            socket = new DatagramSocket(0, InetAddress.getByName(SSDP_HOST));
            return true;
        } catch (Exception e) {
            socket = null;
            return false;
        }
    }

    public synchronized boolean stop() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
        List<Device> gone = new ArrayList<Device>(devices);
        devices.clear();
        for (Device d : gone) {
            fireRemoved(d);
        }
        return true;
    }

    public void addDeviceChangeListener(DeviceChangeListener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeDeviceChangeListener(DeviceChangeListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /** A copy of the devices known now. */
    public DeviceList getDeviceList() {
        synchronized (devices) {
            DeviceList copy = new DeviceList();
            copy.addAll(devices);
            return copy;
        }
    }

    /** Searches for all devices; waits MX seconds for the answers (call it off the main thread). */
    public boolean search() {
        DatagramSocket s;
        synchronized (this) {
            s = socket;
        }
        if (s == null) {
            return false;
        }
        Set<String> locations = new LinkedHashSet<String>();
        try {
            String request = "M-SEARCH * HTTP/1.1\r\n"
                    + "HOST: 239.255.255.250:1900\r\n"
                    + "MAN: \"ssdp:discover\"\r\n"
                    + "MX: " + MX_SECONDS + "\r\n"
                    + "ST: upnp:rootdevice\r\n\r\n";
            byte[] data = request.getBytes("UTF-8");
            s.send(new DatagramPacket(data, data.length, InetAddress.getByName(SSDP_HOST), SSDP_PORT));
            long end = System.currentTimeMillis() + MX_SECONDS * 1000L;
            byte[] buf = new byte[2048];
            while (true) {
                int left = (int) (end - System.currentTimeMillis());
                if (left <= 0) {
                    break;
                }
                s.setSoTimeout(left);
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                try {
                    s.receive(packet);
                } catch (SocketTimeoutException e) {
                    break;
                }
                String location = header(new String(packet.getData(), 0, packet.getLength(), "UTF-8"), "LOCATION");
                if (location != null) {
                    locations.add(location);
                }
            }
        } catch (Exception e) {
            return false;
        }

        List<Device> found = new ArrayList<Device>();
        for (String location : locations) {
            Device d = loadDescription(location);
            if (d != null && d.getUDN() != null) {
                found.add(d);
            }
        }
        update(found);
        return true;
    }

    /** Keeps the found devices: new UDNs are added, known UDNs that did not answer are removed. */
    private void update(List<Device> found) {
        List<Device> added = new ArrayList<Device>();
        List<Device> removed = new ArrayList<Device>();
        synchronized (devices) {
            for (Device known : new ArrayList<Device>(devices)) {
                if (indexOf(found, known.getUDN()) < 0) {
                    devices.remove(known);
                    removed.add(known);
                }
            }
            for (Device d : found) {
                if (indexOf(devices, d.getUDN()) < 0) {
                    devices.add(d);
                    added.add(d);
                }
            }
        }
        for (Device d : removed) {
            fireRemoved(d);
        }
        for (Device d : added) {
            fireAdded(d);
        }
    }

    private static int indexOf(List<Device> list, String udn) {
        for (int i = 0; i < list.size(); i++) {
            if (udn != null && udn.equals(list.get(i).getUDN())) {
                return i;
            }
        }
        return -1;
    }

    private void fireAdded(Device d) {
        for (DeviceChangeListener l : listenersCopy()) {
            l.deviceAdded(d);
        }
    }

    private void fireRemoved(Device d) {
        for (DeviceChangeListener l : listenersCopy()) {
            l.deviceRemoved(d);
        }
    }

    private List<DeviceChangeListener> listenersCopy() {
        synchronized (listeners) {
            return new ArrayList<DeviceChangeListener>(listeners);
        }
    }

    private static String header(String message, String name) {
        for (String line : message.split("\r?\n")) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) {
                return line.substring(colon + 1).trim();
            }
        }
        return null;
    }

    /** Reads the root device of a description document; null if it can't be read. */
    private static Device loadDescription(String location) {
        try {
            URL url = new URL(location);
            URLConnection conn = url.openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            byte[] xml = Action.readAll(conn.getInputStream());
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            Document doc = factory.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(xml));
            Element root = doc.getDocumentElement();
            String urlBase = childText(root, "URLBase");
            URL base = urlBase != null && urlBase.length() > 0 ? new URL(urlBase) : url;
            // Only the root device and its own services are kept, whereas CyberLink also reads the
            // embedded devices of a deviceList.
            Element dev = child(root, "device");
            if (dev == null) {
                return null;
            }
            Device device = new Device(childText(dev, "friendlyName"), childText(dev, "UDN"),
                    childText(dev, "deviceType"), location);
            Element serviceList = child(dev, "serviceList");
            if (serviceList != null) {
                NodeList nodes = serviceList.getChildNodes();
                for (int i = 0; i < nodes.getLength(); i++) {
                    Node n = nodes.item(i);
                    if (n instanceof Element && "service".equals(n.getNodeName())) {
                        String control = childText((Element) n, "controlURL");
                        device.addService(new Service(childText((Element) n, "serviceType"),
                                childText((Element) n, "serviceId"),
                                control == null ? null : new URL(base, control).toString()));
                    }
                }
            }
            return device;
        } catch (Exception e) {
            return null;
        }
    }

    private static Element child(Element parent, String name) {
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node n = nodes.item(i);
            if (n instanceof Element && name.equals(n.getNodeName())) {
                return (Element) n;
            }
        }
        return null;
    }

    private static String childText(Element parent, String name) {
        Element e = child(parent, name);
        return e == null ? null : e.getTextContent().trim();
    }
}
