// Stand-in for the CyberLink for Java UPnP action org.cybergarage.upnp.Action (no registry serves
// CyberLink): an action of a service, posted to the service's control URL as a SOAP request; the
// out arguments of the answer can then be read by name.
package org.cybergarage.upnp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Action {
    private static final int TIMEOUT_MS = 5000;

    private final Service service;
    private final String name;
    private final Map<String, String> arguments = new LinkedHashMap<String, String>();

    Action(Service service, String name) {
        this.service = service;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setArgumentValue(String argName, String value) {
        arguments.put(argName, value);
    }

    public String getArgumentValue(String argName) {
        return arguments.get(argName);
    }

    /**
     * Posts the action with the arguments set so far. True when the device answers 200; its out
     * arguments are then kept for getArgumentValue.
     */
    public boolean postControlAction() {
        HttpURLConnection conn = null;
        try {
            StringBuilder body = new StringBuilder();
            body.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                    .append("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"")
                    .append(" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>")
                    .append("<u:").append(name).append(" xmlns:u=\"").append(escape(service.getServiceType())).append("\">");
            // Every value in the map is sent, including out arguments kept from an earlier answer;
            // CyberLink posts only the in arguments that the service description lists.
            for (Map.Entry<String, String> arg : arguments.entrySet()) {
                body.append('<').append(arg.getKey()).append('>').append(escape(arg.getValue()))
                        .append("</").append(arg.getKey()).append('>');
            }
            body.append("</u:").append(name).append("></s:Body></s:Envelope>");
            byte[] data = body.toString().getBytes("UTF-8");

            conn = (HttpURLConnection) new URL(service.getControlURL()).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"");
            conn.setRequestProperty("SOAPACTION", "\"" + service.getServiceType() + "#" + name + "\"");
            conn.setFixedLengthStreamingMode(data.length);
            OutputStream out = conn.getOutputStream();
            out.write(data);
            out.close();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            readOutArguments(readAll(conn.getInputStream()));
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** Copies the children of the <NameResponse> element into the arguments. */
    private void readOutArguments(byte[] xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
        NodeList all = doc.getElementsByTagNameNS("*", name + "Response");
        if (all.getLength() == 0) {
            return;
        }
        NodeList children = all.item(0).getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child instanceof Element) {
                String argName = child.getLocalName() != null ? child.getLocalName() : child.getNodeName();
                arguments.put(argName, child.getTextContent());
            }
        }
    }

    static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) > 0) {
            buf.write(b, 0, n);
        }
        in.close();
        return buf.toByteArray();
    }

    private static String escape(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
