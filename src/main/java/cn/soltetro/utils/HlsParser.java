package cn.soltetro.utils;

import android.text.TextUtils;

/**
 * 拆分播放地址：协议、主机、端口、路径（RTMP另有tcUrl/app/播放参数），结果写入PlayEngineData。
 * The stream runners call it again with the redirect, PLS or HLS target in m_shoutcastUrl.
 */
public class HlsParser {

    /**
     * Splits url into data. hostHeader, when not empty, is kept as the Host header name (a
     * re-parse after a redirect keeps the name the first request used). Returns false for a url
     * without "scheme://".
     */
    public static boolean parse(PlaybackEngine engine, PlayEngineData data, String url, String hostHeader) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        url = url.trim();
        int schemeEnd = url.indexOf("://");
        // An empty scheme ("://host", index 0) is rejected as well as a url with no "://".
        if (schemeEnd <= 0) {
            return false;
        }
        String protocol = url.substring(0, schemeEnd).toLowerCase();
        String rest = url.substring(schemeEnd + 3);
        int slash = rest.indexOf('/');
        String authority = slash >= 0 ? rest.substring(0, slash) : rest;
        String path = slash >= 0 ? rest.substring(slash + 1) : "";
        // User info is dropped: "user:pw@host:8000" leaves "host:8000". lastIndexOf finds the last
        // '@' if there are several.
        int at = authority.lastIndexOf('@');
        if (at >= 0) {
            authority = authority.substring(at + 1);
        }
        String host = authority;
        String port = null;
        int colon = authority.lastIndexOf(':');
        // The ']' check keeps a bare IPv6 literal whole. "[::1]" is not split, while "[::1]:8080"
        // gives host "[::1]" (brackets kept) and port "8080".
        if (colon > 0 && authority.indexOf(']') < colon) {
            host = authority.substring(0, colon);
            port = authority.substring(colon + 1);
        }
        // An empty port ("host:") also falls back. The default is looked up before the scheme is
        // folded below, so https keeps 443 and mmsh keeps 1755 even though both then run as
        // "http".
        if (TextUtils.isEmpty(port)) {
            port = defaultPort(protocol);
        }
        // mmsh/mmst/http variants share the runners of their family
        if (protocol.equals("mmsh") || protocol.equals("https")) {
            protocol = "http";
        } else if (protocol.equals("mmst") || protocol.equals("mmsu")) {
            protocol = "mms";
        }

        data.url = url;
        // Only the first parse sets originalUrl. Re-parses for a redirect, PLS or HLS target leave
        // the user's url there.
        if (TextUtils.isEmpty(data.originalUrl)) {
            data.originalUrl = url;
        }
        data.protocol = protocol;
        data.host = host;
        data.m_address = host;
        data.m_port = port;
        data.m_path = path;
        String hostName = TextUtils.isEmpty(hostHeader) ? host : hostHeader;
        // The port is appended only when the authority has a colon. "a.com:8000" gives
        // "a.com:8000" and "a.com" gives "a.com". A bare "[::1]" also gets the default port:
        // "[::1]:80".
        data.m_host = authority.indexOf(':') > 0 && colon > 0 ? hostName + ":" + port : hostName;

        if (protocol.equals("rtmp")) {
            // rtmp://host[:port]/app/stream?query: the app is the first path element, the rest is
            // the play parameter.
            int appEnd = path.indexOf('/');
            String app = appEnd >= 0 ? path.substring(0, appEnd) : path;
            String stream = appEnd >= 0 ? path.substring(appEnd + 1) : "";
            data.m_appPath = app;
            data.m_playPara = stream;
            data.m_tcUrl = "rtmp://" + authority + "/" + app;
        }
        if (engine != null) {
            engine.heartPara.realUrl = url;
            engine.heartPara.protocol = protocol;
        }
        AppLog.debug("PlayEngineManager parse url " + url + " protocol " + protocol + " host " + host
                + " port " + port + " path " + path);
        return true;
    }

    /**
     * Takes the scheme as written in the url (before folding). Any scheme not listed, including
     * http, gets 80.
     */
    static String defaultPort(String protocol) {
        if (protocol.equals("rtsp")) {
            return "554";
        } else if (protocol.startsWith("mms")) {
            return "1755";
        } else if (protocol.equals("rtmp")) {
            return "1935";
        } else if (protocol.equals("https")) {
            return "443";
        }
        return "80";
    }
}
