/*
 * Stand-in for a DLNA media renderer on the LAN (a TV or network speaker that the app's DLNA picker
 * offers), on 127.0.0.1. It answers SSDP M-SEARCH datagrams on UDP 127.0.0.1:1900 (where the
 * CyberLink UPnP stand-in searches) with the address of its device description, serves that
 * description over HTTP (a MediaRenderer with the services AVTransport and RenderingControl) and
 * carries out the SOAP actions posted to them, keeping its state: SetAVTransportURI, Play, Pause,
 * Stop (transport state and URI), GetVolume, SetVolume (0..100).
 */
package dlnarenderer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DlnaRenderer {
    public static final int SSDP_PORT = 1900;
    private static final String AV = "urn:schemas-upnp-org:service:AVTransport:1";
    private static final String RC = "urn:schemas-upnp-org:service:RenderingControl:1";

    private final String name;
    private final String udn;
    private final DatagramSocket ssdp;
    private final HttpServer http;
    private volatile boolean running = true;

    private int volume = 50;
    private String transportState = "NO_MEDIA_PRESENT";
    private String uri = "";
    /** Every action posted, in order. */
    public final List<String> actions = Collections.synchronizedList(new ArrayList<String>());

    public DlnaRenderer(String name, String udn) throws IOException {
        this.name = name;
        this.udn = udn;
        InetAddress lo = InetAddress.getByName("127.0.0.1");
        ssdp = new DatagramSocket(new InetSocketAddress(lo, SSDP_PORT));
        http = HttpServer.create(new InetSocketAddress(lo, 0), 10);
        http.createContext("/description.xml", ex -> answer(ex, 200, description()));
        http.createContext("/control/", this::control);
        http.start();
        Thread t = new Thread(this::ssdpLoop, "dlna-renderer-ssdp");
        t.setDaemon(true);
        t.start();
    }

    public static void main(String[] args) throws Exception {
        DlnaRenderer r = new DlnaRenderer(args.length > 0 ? args[0] : "Living Room TV", "uuid:5f9ec1b3-ed59-4a1e-9d3c-000000000001");
        System.out.println("dlna renderer: ssdp udp 127.0.0.1:" + SSDP_PORT + ", http " + r.location());
        Thread.currentThread().join();
    }

    public String location() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/description.xml";
    }

    public synchronized int getVolume() {
        return volume;
    }

    public synchronized String getTransportState() {
        return transportState;
    }

    public synchronized String getUri() {
        return uri;
    }

    public void stop() {
        running = false;
        ssdp.close();
        http.stop(0);
    }

    private void ssdpLoop() {
        byte[] buf = new byte[2048];
        while (running) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try {
                ssdp.receive(p);
                String text = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8);
                // Every M-SEARCH gets the same reply, with ST upnp:rootdevice, whatever search
                // target it asked for; a UPnP device answers only targets it matches and echoes
                // the one asked.
                if (!text.startsWith("M-SEARCH")) {
                    continue;
                }
                byte[] reply = ("HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nEXT:\r\nLOCATION: " + location()
                        + "\r\nST: upnp:rootdevice\r\nUSN: " + udn + "::upnp:rootdevice\r\n\r\n").getBytes(StandardCharsets.UTF_8);
                ssdp.send(new DatagramPacket(reply, reply.length, p.getSocketAddress()));
            } catch (IOException e) {
                if (!running) {
                    return;
                }
            }
        }
    }

    private String description() {
        return "<?xml version=\"1.0\"?><root xmlns=\"urn:schemas-upnp-org:device-1-0\">"
                + "<specVersion><major>1</major><minor>0</minor></specVersion><device>"
                + "<deviceType>urn:schemas-upnp-org:device:MediaRenderer:1</deviceType>"
                + "<friendlyName>" + name + "</friendlyName><UDN>" + udn + "</UDN><serviceList>"
                + service(AV, "AVTransport") + service(RC, "RenderingControl")
                + "</serviceList></device></root>";
    }

    private static String service(String type, String id) {
        return "<service><serviceType>" + type + "</serviceType><serviceId>urn:upnp-org:serviceId:" + id
                + "</serviceId><controlURL>/control/" + id + "</controlURL></service>";
    }

    private void control(HttpExchange ex) throws IOException {
        String soapAction = ex.getRequestHeaders().getFirst("SOAPACTION");
        String body = read(ex.getRequestBody());
        if (soapAction == null || !soapAction.contains("#")) {
            answer(ex, 400, "");
            return;
        }
        String type = soapAction.replace("\"", "").split("#")[0];
        String action = soapAction.replace("\"", "").split("#")[1];
        String out = "";
        synchronized (this) {
            actions.add(action);
            if ("SetAVTransportURI".equals(action)) {
                uri = arg(body, "CurrentURI");
                transportState = "STOPPED";
            } else if ("Play".equals(action) && uri.length() > 0) {
                transportState = "PLAYING";
            } else if ("Pause".equals(action) && "PLAYING".equals(transportState)) {
                transportState = "PAUSED_PLAYBACK";
            } else if ("Stop".equals(action)) {
                transportState = uri.length() > 0 ? "STOPPED" : "NO_MEDIA_PRESENT";
            } else if ("GetVolume".equals(action)) {
                out = "<CurrentVolume>" + volume + "</CurrentVolume>";
            } else if ("SetVolume".equals(action)) {
                try {
                    int v = Integer.parseInt(arg(body, "DesiredVolume").trim());
                    if (v < 0 || v > 100) {
                        throw new NumberFormatException();
                    }
                    volume = v;
                } catch (NumberFormatException e) {
                    // A failed action gets a bare 500 with no body; a UPnP device sends a SOAP
                    // fault carrying a UPnPError code.
                    answer(ex, 500, "");
                    return;
                }
            } else if (!"Play".equals(action) && !"Pause".equals(action)) {
                answer(ex, 500, "");
                return;
            }
        }
        answer(ex, 200, "<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>"
                + "<u:" + action + "Response xmlns:u=\"" + type + "\">" + out + "</u:" + action + "Response></s:Body></s:Envelope>");
    }

    private static String arg(String body, String name) {
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(body);
        return m.find() ? m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&") : "";
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) > 0) {
            buf.write(b, 0, n);
        }
        return new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void answer(HttpExchange ex, int code, String text) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=\"utf-8\"");
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        if (b.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(b);
            out.close();
        }
        ex.close();
    }
}
