/*
 * Stand-in for the Wi-Fi speaker box (the hardware the stereo screens control), running on
 * 127.0.0.1. It speaks the box protocol:
 *  - discovery/pairing over UDP (what libdevDiscovery / libsmartConfig in stubs/native talk to):
 *    "SEARCH <ssid>" is answered with the box's notification JSON (devMac, devName, devIP, devPort,
 *    version, property); "PAIR\n<ssid>\n<password>\n<encrypt>" puts an unpaired box on the Wi-Fi and
 *    announces it with subtype "smartconfigAck" to everyone who searched;
 *  - control over TCP: frames "LEN:" + 4-digit byte length + ":" + JSON both ways,
 *    {"type":"devControl","subtype":S,"value":V} answered by {"subtype":S,"value":R}.
 * It keeps its state: name, volume, what plays (and its play position), the bound sources per slot
 * (SOURCE0..3 keys, SOURCE4..13 scenes), the alarm list and its clock; due alarms play their slot.
 */
package stereobox;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

public class StereoBox {

    /** UDP port the native discovery library looks for the box on (env STEREOBOX_DISCOVERY overrides it there). */
    public static final int DEFAULT_DISCOVERY_PORT = 48899;

    private final String mac;
    private volatile String name;
    private final String version = "1.0";
    private final String property = "soundbox";
    private final String mainVersion = "V1.2.0";
    private final String mcuVersion = "M0.9.3";

    private final DatagramSocket discovery;
    private final ServerSocket control;
    private final Set<SocketAddress> searchers = Collections.synchronizedSet(new LinkedHashSet<SocketAddress>());
    private final List<Socket> clients = Collections.synchronizedList(new ArrayList<Socket>());
    private volatile boolean running = true;
    private volatile boolean paired;
    private String wifiSsid = "";
    private String wifiPassword = "";

    // playing state
    private int volume = 10;
    private String source = "LOCAL";
    private String playId = "";
    private String playUrl = "";
    private String status = "stop";
    private String playName = "{}";
    private int playType = 0;
    private long positionBase = 0;     // seconds played before playStartedAt
    private long playStartedAt = 0;    // ms, 0 when not playing
    private final int total = 1800;

    // slots and alarms
    private final TreeMap<Integer, JSONObject> binds = new TreeMap<Integer, JSONObject>();
    private final List<String> alarms = new ArrayList<String>();
    private long clockOffsetMs = 0;
    private int clockDayOffset = 0;
    private String lastAlarmMinute = "";

    /** Every subtype asked over the control channel, in order. */
    public final List<String> commands = Collections.synchronizedList(new ArrayList<String>());

    /**
     * A box with the given MAC and name. discoveryPort 0 picks a free port; paired false means the
     * box is only found after a PAIR (smart-config) datagram.
     */
    public StereoBox(String mac, String name, int discoveryPort, boolean paired) throws IOException {
        this.mac = mac;
        this.name = name;
        this.paired = paired;
        InetAddress lo = InetAddress.getByName("127.0.0.1");
        discovery = new DatagramSocket(new InetSocketAddress(lo, discoveryPort));
        control = new ServerSocket(0, 10, lo);
        thread("stereobox-discovery", new Runnable() {
            public void run() {
                discoveryLoop();
            }
        });
        thread("stereobox-accept", new Runnable() {
            public void run() {
                acceptLoop();
            }
        });
        thread("stereobox-alarms", new Runnable() {
            public void run() {
                alarmLoop();
            }
        });
    }

    /** A paired box "SoundBox" on the default discovery port. */
    public static StereoBox start() throws IOException {
        return new StereoBox("AC:CF:23:00:10:01", "SoundBox", DEFAULT_DISCOVERY_PORT, true);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_DISCOVERY_PORT;
        boolean paired = args.length <= 1 || !"unpaired".equals(args[1]);
        StereoBox box = new StereoBox("AC:CF:23:00:10:01", "SoundBox", port, paired);
        System.out.println("stereo box: discovery udp 127.0.0.1:" + box.getDiscoveryPort() + ", control tcp 127.0.0.1:" + box.getControlPort());
        Thread.currentThread().join();
    }

    private static void thread(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    public int getDiscoveryPort() {
        return discovery.getLocalPort();
    }

    public int getControlPort() {
        return control.getLocalPort();
    }

    public synchronized String getName() {
        return name;
    }

    public synchronized boolean isPaired() {
        return paired;
    }

    public synchronized String getWifiSsid() {
        return wifiSsid;
    }

    public synchronized String getWifiPassword() {
        return wifiPassword;
    }

    public synchronized int getVolume() {
        return volume;
    }

    public synchronized String getStatus() {
        return status;
    }

    public synchronized String getPlayUrl() {
        return playUrl;
    }

    public synchronized List<String> getAlarms() {
        return new ArrayList<String>(alarms);
    }

    public synchronized JSONObject getBind(int slot) {
        return binds.get(slot);
    }

    public void stop() {
        running = false;
        discovery.close();
        try {
            control.close();
        } catch (IOException e) {
        }
        synchronized (clients) {
            for (Socket s : clients) {
                try {
                    s.close();
                } catch (IOException e) {
                }
            }
        }
    }

    // ------------------------------------------------------------------ discovery / pairing

    private synchronized String notification(String subtype) {
        JSONObject n = new JSONObject(true);
        n.put("subtype", subtype);
        n.put("devMac", mac);
        n.put("devName", name);
        n.put("devIP", "127.0.0.1");
        n.put("devPort", String.valueOf(control.getLocalPort()));
        n.put("version", version);
        n.put("property", property);
        return n.toJSONString();
    }

    private void send(String text, SocketAddress to) {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        try {
            discovery.send(new DatagramPacket(b, b.length, to));
        } catch (IOException e) {
        }
    }

    private void discoveryLoop() {
        byte[] buf = new byte[2048];
        while (running) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try {
                discovery.receive(p);
            } catch (IOException e) {
                if (!running) {
                    return;
                }
                continue;
            }
            String text = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8);
            SocketAddress from = p.getSocketAddress();
            if (text.startsWith("SEARCH")) {
                searchers.add(from);
                if (isPaired()) {
                    send(notification("searchAck"), from);
                }
            } else if (text.startsWith("PAIR")) {
                String[] parts = text.split("\n", -1);
                synchronized (this) {
                    wifiSsid = parts.length > 1 ? parts[1] : "";
                    wifiPassword = parts.length > 2 ? parts[2] : "";
                    paired = true;
                }
                // The box joins the Wi-Fi and announces itself to everyone listening.
                String ack = notification("smartconfigAck");
                List<SocketAddress> to;
                synchronized (searchers) {
                    to = new ArrayList<SocketAddress>(searchers);
                }
                for (SocketAddress a : to) {
                    send(ack, a);
                }
            }
        }
    }

    // ------------------------------------------------------------------ control channel

    private void acceptLoop() {
        while (running) {
            final Socket s;
            try {
                s = control.accept();
            } catch (IOException e) {
                if (!running) {
                    return;
                }
                continue;
            }
            clients.add(s);
            thread("stereobox-client", new Runnable() {
                public void run() {
                    serve(s);
                }
            });
        }
    }

    private void serve(Socket s) {
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            while (running) {
                byte[] header = new byte[9];
                in.readFully(header);
                String h = new String(header, StandardCharsets.US_ASCII);
                if (!h.startsWith("LEN:") || h.charAt(8) != ':') {
                    break; // out of step: the stream can't be framed any more
                }
                int len = Integer.parseInt(h.substring(4, 8));
                byte[] body = new byte[len];
                in.readFully(body);
                String reply = handle(new String(body, StandardCharsets.UTF_8));
                if (reply != null) {
                    byte[] r = reply.getBytes(StandardCharsets.UTF_8);
                    String frame = "LEN:" + String.format("%04d", r.length) + ":";
                    synchronized (out) {
                        out.write(frame.getBytes(StandardCharsets.US_ASCII));
                        out.write(r);
                        out.flush();
                    }
                }
            }
        } catch (EOFException e) {
            // client closed
        } catch (Exception e) {
            // broken frame or closed socket
        } finally {
            clients.remove(s);
            try {
                s.close();
            } catch (IOException e) {
            }
        }
    }

    /** Answers one request; null when it is not a devControl request. */
    synchronized String handle(String request) {
        JSONObject req;
        try {
            req = JSON.parseObject(request);
        } catch (Exception e) {
            return null;
        }
        if (req == null || !"devControl".equals(req.getString("type"))) {
            return null;
        }
        String subtype = req.getString("subtype");
        Object value = req.get("value");
        commands.add(subtype);
        Object result;
        if ("PLAY".equals(subtype)) {
            result = play(value instanceof JSONObject ? (JSONObject) value : null) ? "OK" : "FAIL";
        } else if ("PAUSE".equals(subtype)) {
            if ("play".equals(status) || "loading".equals(status)) {
                positionBase = position();
                playStartedAt = 0;
                status = "pause";
                result = "OK";
            } else {
                result = "FAIL";
            }
        } else if ("GET_PLAY_STATE".equals(subtype)) {
            JSONObject v = new JSONObject(true);
            v.put("source", source);
            v.put("id", playId);
            v.put("status", status);
            v.put("url", playUrl);
            v.put("name", playName);
            result = v;
        } else if ("SET_VOLUME".equals(subtype)) {
            Integer v = toInt(value);
            if (v != null && v >= 0 && v <= 15) {
                volume = v;
                result = "OK";
            } else {
                result = "FAIL";
            }
        } else if ("GET_VOLUME".equals(subtype)) {
            result = volume;
        } else if ("SOURCE_BIND".equals(subtype)) {
            result = bind(value instanceof JSONObject ? (JSONObject) value : null);
        } else if ("SOURCE_QUERY".equals(subtype)) {
            JSONArray list = new JSONArray();
            Integer n = toInt(value);
            if (n != null && n == 100) {
                for (int i = 0; i <= 3; i++) {
                    if (binds.containsKey(i)) {
                        list.add(binds.get(i));
                    }
                }
            } else if (n != null && binds.containsKey(n)) {
                list.add(binds.get(n));
            }
            result = list;
        } else if ("SET_DEVICE_DEVNAME".equals(subtype)) {
            String newName = value == null ? "" : value.toString().trim();
            if (newName.length() > 0) {
                name = newName;
            }
            result = name;
        } else if ("SET_TIME".equals(subtype)) {
            result = setTime(value == null ? "" : value.toString()) ? "OK" : "FAIL";
        } else if ("SET_ALARM".equals(subtype)) {
            result = setAlarms(value instanceof JSONArray ? (JSONArray) value : null) ? "OK" : "FAIL";
        } else if ("QUERY_ALARM".equals(subtype)) {
            result = new JSONArray(new ArrayList<Object>(alarms));
        } else if ("GET_DEVICE_VERSION".equals(subtype)) {
            JSONObject v = new JSONObject(true);
            v.put("mainVersion", mainVersion);
            v.put("mcuVersion", mcuVersion);
            result = v;
        } else if ("GET_DEVICE_STATE".equals(subtype)) {
            JSONObject v = new JSONObject(true);
            v.put("adapter", "1");
            v.put("aux", "0");
            v.put("battery", "100");
            v.put("mute", volume == 0 ? "1" : "0");
            v.put("sd", "0");
            v.put("sleepMode", "0");
            v.put("vol", String.valueOf(volume));
            v.put("wifi", "1");
            result = v;
        } else if ("SEEK".equals(subtype)) {
            Integer v = toInt(value);
            if (v != null && v >= 0 && v <= total && !"stop".equals(status)) {
                positionBase = v;
                playStartedAt = "play".equals(status) ? System.currentTimeMillis() : 0;
                result = "OK";
            } else {
                result = "FAIL";
            }
        } else if ("GET_POSITION".equals(subtype)) {
            JSONObject v = new JSONObject(true);
            v.put("total", total);
            v.put("curr", position());
            result = v;
        } else {
            result = "UNKNOWN";
        }
        JSONObject reply = new JSONObject(true);
        reply.put("subtype", subtype);
        reply.put("value", result);
        return reply.toJSONString();
    }

    private static Integer toInt(Object v) {
        if (v instanceof Number) {
            return ((Number) v).intValue();
        }
        try {
            return v == null ? null : Integer.valueOf(v.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private long position() {
        long p = positionBase;
        if (playStartedAt > 0) {
            p += (System.currentTimeMillis() - playStartedAt) / 1000;
        }
        return Math.min(p, total);
    }

    /**
     * url "none" resumes what was paused; otherwise the item in "info" starts from the beginning.
     * Type 2 (album) info is {name, url, time, id}; other types {name, id}.
     */
    private boolean play(JSONObject v) {
        if (v == null) {
            return false;
        }
        String url = v.getString("url");
        if (url == null || url.length() == 0) {
            return false;
        }
        if ("none".equals(url)) {
            if (playUrl.length() == 0) {
                return false;
            }
        } else {
            Integer type = toInt(v.get("urlType"));
            JSONObject info = v.getJSONObject("info");
            playType = type == null ? 0 : type;
            playUrl = url;
            playId = info != null && info.get("id") != null ? info.getString("id") : "";
            Object n = info == null ? null : info.get("name");
            playName = n == null ? "{}" : (n instanceof String ? (String) n : JSON.toJSONString(n));
            source = "LOCAL";
            positionBase = 0;
        }
        status = "play";
        playStartedAt = System.currentTimeMillis();
        return true;
    }

    /** Stores {name, id, pbType, source, url} for the slot; answers the slot name or "FAIL". */
    private String bind(JSONObject v) {
        if (v == null) {
            return "FAIL";
        }
        String slot = v.getString("source");
        Integer n = slot == null ? null : toInt(slot.replace("SOURCE", ""));
        if (n == null || n < 0 || n > 13) {
            return "FAIL";
        }
        JSONObject info = v.getJSONObject("info");
        Object name = info == null ? null : info.get("name");
        JSONObject entry = new JSONObject(true);
        entry.put("name", name == null ? "{}" : (name instanceof String ? (String) name : JSON.toJSONString(name)));
        entry.put("id", info != null && info.get("id") != null ? info.getString("id") : "");
        Integer type = toInt(v.get("urlType"));
        entry.put("pbType", type == null ? 0 : type);
        entry.put("source", "SOURCE" + n);
        entry.put("url", v.getString("url") == null ? "" : v.getString("url"));
        binds.put(n, entry);
        return "SOURCE" + n;
    }

    /** "d:HH:mm:ss" with Monday = 1 .. Sunday = 7. */
    private boolean setTime(String v) {
        String[] p = v.split(":");
        if (p.length != 4) {
            return false;
        }
        try {
            int day = Integer.parseInt(p[0]);
            int h = Integer.parseInt(p[1]);
            int m = Integer.parseInt(p[2]);
            int s = Integer.parseInt(p[3]);
            if (day < 1 || day > 7 || h > 23 || m > 59 || s > 59 || h < 0 || m < 0 || s < 0) {
                return false;
            }
            Calendar now = Calendar.getInstance();
            Calendar set = (Calendar) now.clone();
            set.set(Calendar.HOUR_OF_DAY, h);
            set.set(Calendar.MINUTE, m);
            set.set(Calendar.SECOND, s);
            clockOffsetMs = set.getTimeInMillis() - now.getTimeInMillis();
            clockDayOffset = day - weekday(now);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static int weekday(Calendar c) {
        int d = c.get(Calendar.DAY_OF_WEEK) - 1; // Sunday 0
        return d == 0 ? 7 : d;
    }

    /** Up to 10 entries "1-<slot>-<hex days>-<HH:mm>-1"; all "none" clears the list. */
    private boolean setAlarms(JSONArray list) {
        if (list == null) {
            return false;
        }
        List<String> keep = new ArrayList<String>();
        for (int i = 0; i < list.size(); i++) {
            String a = list.getString(i);
            if (a == null || "none".equals(a)) {
                continue;
            }
            if (a.split("-").length < 4) {
                return false;
            }
            keep.add(a);
        }
        if (keep.size() > 10) {
            return false;
        }
        alarms.clear();
        alarms.addAll(keep);
        return true;
    }

    private void alarmLoop() {
        while (running) {
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                return;
            }
            checkAlarms();
        }
    }

    /** Plays the slot of every enabled alarm due this minute on the box's clock (once a minute). */
    synchronized void checkAlarms() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis() + clockOffsetMs);
        int day = ((weekday(c) - 1 + clockDayOffset) % 7 + 7) % 7 + 1; // 1..7
        String hhmm = String.format("%02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
        String minuteKey = day + " " + hhmm;
        if (minuteKey.equals(lastAlarmMinute)) {
            return;
        }
        for (String a : alarms) {
            String[] p = a.split("-");
            String hex = p[2];
            if ("0".equals(hex) || !hhmm.equals(p[3])) {
                continue;
            }
            int bits;
            try {
                bits = Integer.parseInt(hex, 16);
            } catch (NumberFormatException e) {
                continue;
            }
            // bit0 = Monday .. bit6 = Sunday; only the 0x80 flag means "once, today".
            boolean due = (bits & 0x7F) == 0 || (bits & (1 << (day - 1))) != 0;
            Integer slot = toInt(p[1].replace("SOURCE", ""));
            if (due && slot != null && binds.containsKey(slot)) {
                lastAlarmMinute = minuteKey;
                JSONObject b = binds.get(slot);
                playUrl = b.getString("url");
                playId = b.getString("id");
                playName = b.getString("name");
                playType = b.getIntValue("pbType");
                source = "SOURCE" + slot;
                status = "play";
                positionBase = 0;
                playStartedAt = System.currentTimeMillis();
            }
        }
    }
}
