/*
 * Stand-in content server (see ContentServer): the actions of the Download area, with the Unicom data
 * package. It keeps each device's (devid) package state as the app reports it (doUnicomDataPackage uca
 * subscribe/unsubscribe, answered back on uca=query), serves the package policy (dataSwitch: provinces
 * open and closed to it), and stands in for the operator's number-lookup gateway (/v1/uerNetInfo/
 * genUnikey and qryUserMobile, MD5-signed; it hands out unikeys and tells the number of one it issued).
 */
package contentserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class DownloadActions {

    static void register(final ContentServer server) {
        final Map<String, JSONObject> packages = new LinkedHashMap<String, JSONObject>();
        server.on("doUnicomDataPackage", params -> {
            String uca = value(params, "uca");
            String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            JSONArray result = new JSONArray();
            synchronized (packages) {
                JSONObject state = packages.get(value(params, "devid"));
                if (uca.equals("subscribe") || uca.equals("unsubscribe")) {
                    server.report("doUnicomDataPackage", params);
                    if (state == null) {
                        state = new JSONObject(true);
                        state.put("imsi", "");
                        state.put("phone_number", "");
                        state.put("subscribe_time", "");
                        state.put("unsubscribe_time", "");
                        packages.put(value(params, "devid"), state);
                    }
                    boolean on = uca.equals("subscribe");
                    if (on != "1".equals(state.getString("subscribe"))) {
                        state.put(on ? "subscribe_time" : "unsubscribe_time", day);
                    }
                    state.put("subscribe", on ? "1" : "0");
                    state.put("province", value(params, "prn"));
                } else if (uca.equals("query") && state != null) {
                    JSONObject reply = (JSONObject) state.clone();
                    reply.put("server_time", day);
                    reply.put("valid_month", day.substring(0, 7));
                    result.add(reply);
                }
            }
            return result;
        });

        server.on("dataSwitch", params -> {
            JSONArray result = new JSONArray();
            result.add(server.catalogue.getJSONObject("dataSwitch"));
            return result;
        });

        final Map<String, String> unikeys = new LinkedHashMap<String, String>();
        server.serve("/v1/uerNetInfo/", ex -> {
            JSONObject gateway = server.catalogue.getJSONObject("unicomGateway");
            Map<String, String> query = new LinkedHashMap<String, String>();
            String raw = ex.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
            JSONObject reply = new JSONObject(true);
            if (!signed(query, gateway) || !gateway.getString("appkey").equals(query.get("appkey"))) {
                reply.put("code", "401");
                reply.put("message", "digest error");
            } else if (ex.getRequestURI().getPath().endsWith("/genUnikey")) {
                String unikey = UUID.randomUUID().toString().replace("-", "");
                synchronized (unikeys) {
                    unikeys.put(unikey, gateway.getString("mobile"));
                }
                reply.put("unikey", unikey);
            } else {
                synchronized (unikeys) {
                    reply.put("mobile", unikeys.remove(value(query, "unikey")));
                }
            }
            byte[] body = reply.toJSONString().getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
    }

    /** The digest is the MD5 of the other parameters sorted, without '=', followed by the key. */
    private static boolean signed(Map<String, String> query, JSONObject gateway) {
        List<String> params = new ArrayList<String>();
        for (Map.Entry<String, String> e : query.entrySet()) {
            if (!e.getKey().equals("digest")) {
                params.add(e.getKey() + "=" + e.getValue());
            }
        }
        Collections.sort(params);
        String text = String.join("", params).replace("=", "") + gateway.getString("digestKey");
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, md5)).equalsIgnoreCase(value(query, "digest"));
        } catch (Exception e) {
            return false;
        }
    }

    private static String value(Map<String, String> params, String key) {
        String v = params.get(key);
        return v == null ? "" : v;
    }
}
