/*
 * Stand-in content server (see ContentServer): the actions of the Player area, and the audio itself.
 * Stations stream as icy (shoutcast) MP3 at /live/<id>.mp3 (icy-metaint blocks, a StreamTitle in the
 * metadata, endless), chapters, programmes and audio ads are plain MP3 files at /aod/<id>.mp3 (Range
 * requests answered 206; a file the catalogue names nowhere is not found). Both are made from the small
 * tone in stubs/audio/tone.mp3. Items whose catalogue url is /hls/<id>.m3u8 are served as HLS: a playlist
 * of ADTS-AAC segments /hls/<id>-<n>.aac, each the same tone as AAC (stubs/audio/tone.aac, made once from
 * tone.mp3 by `ffmpeg -i tone.mp3 -c:a aac -b:a 24k -aac_pns 0 -f adts tone.aac`: no noise substitution,
 * which the app's AAC decoder turns into silence), live for a station, ended for a chapter.
 */
package contentserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

class PlayerActions {

    static final int METAINT = 8192;
    static final int SEGMENT_SECONDS = 4;

    static void register(final ContentServer server) {
        final byte[] mp3 = read("stubs/audio/tone.mp3");
        final byte[] aac = read("stubs/audio/tone.aac");
        // Only the files that the catalogue names: other ids are not found.
        final String named = server.catalogue.toJSONString();
        server.serve("/hls/", exchange -> hls(server, exchange, aac, named));
        server.on("getRadioSchedule", params -> {
            JSONArray result = new JSONArray();
            JSONObject radio = find(server.catalogue.getJSONArray("radios"), params.get("rid"));
            if (radio != null) {
                JSONObject r = new JSONObject(true);
                r.putAll(radio);
                r.remove("program");
                JSONObject day = new JSONObject(true);
                day.put("radio", r);
                day.put("program", radio.getJSONArray("program"));
                result.add(day);
            }
            return result;
        });
        server.on("getNewPlayPages", params -> match(server.catalogue.getJSONArray("play_pages"), params));
        server.on("getAudioAd", params -> match(server.catalogue.getJSONArray("audio_ads"), params));
        server.on("accessAd", params -> server.report("accessAd", params));
        server.on("playHeartbeatLog", params -> server.report("playHeartbeatLog", params));
        server.on("playHeartbeat", params -> {
            server.report("playHeartbeat", params);
            JSONObject o = new JSONObject();
            o.put("interval", server.catalogue.getIntValue("heartbeat_interval"));
            JSONArray a = new JSONArray();
            a.add(o);
            return a;
        });
        // The server answers one exchange at a time: an endless stream runs on a thread of its own.
        server.serve("/live/", exchange -> new Thread(() -> {
            try {
                live(exchange, mp3);
            } catch (IOException e) {
                exchange.close();
            }
        }, "icy-stream").start());
        server.serve("/aod/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (named.contains("{host}" + path + "\"")) {
                file(exchange, mp3);
            } else {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
            }
        });
    }

    private static JSONObject find(JSONArray items, String id) {
        for (int i = 0; items != null && i < items.size(); i++) {
            if (items.getJSONObject(i).getString("id").equals(id)) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }

    /** The items whose rtp and rid are those asked. */
    private static JSONArray match(JSONArray items, java.util.Map<String, String> params) {
        JSONArray result = new JSONArray();
        for (int i = 0; items != null && i < items.size(); i++) {
            JSONObject o = items.getJSONObject(i);
            if (o.getString("rtp").equals(params.get("rtp")) && o.getString("rid").equals(params.get("rid"))) {
                result.add(o);
            }
        }
        return result;
    }

    /** Endless icy stream: METAINT bytes of MP3, then a metadata block, paced at about twice real time. */
    private static void live(HttpExchange exchange, byte[] mp3) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String id = path.substring(path.lastIndexOf('/') + 1).replace(".mp3", "");
        exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
        exchange.getResponseHeaders().set("icy-name", id);
        exchange.getResponseHeaders().set("icy-metaint", String.valueOf(METAINT));
        // A fixed, very long length keeps the body unchunked, as an icy server sends it.
        exchange.sendResponseHeaders(200, 1L << 40);
        byte[] title = ("StreamTitle='" + id + "';").getBytes(StandardCharsets.UTF_8);
        byte[] meta = new byte[1 + (title.length + 15) / 16 * 16];
        meta[0] = (byte) ((meta.length - 1) / 16);
        System.arraycopy(title, 0, meta, 1, title.length);
        OutputStream out = exchange.getResponseBody();
        try {
            int pos = 0;
            for (int block = 0; ; block++) {
                byte[] chunk = new byte[METAINT];
                for (int i = 0; i < METAINT; i++, pos = (pos + 1) % mp3.length) {
                    chunk[i] = mp3[pos];
                }
                out.write(chunk);
                out.write(block % 4 == 0 ? meta : new byte[1]);
                out.flush();
                Thread.sleep(block < 2 ? 0 : 600);
            }
        } catch (IOException | InterruptedException e) {
            // the player went away
        } finally {
            exchange.close();
        }
    }

    /** The MP3 file, whole or the asked byte range. */
    private static void file(HttpExchange exchange, byte[] mp3) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = exchange.getRequestHeaders().getFirst("Range");
        int start = 0;
        int end = mp3.length - 1;
        if (range != null && range.startsWith("bytes=")) {
            String[] se = range.substring(6).split("-", -1);
            start = Math.min(Integer.parseInt(se[0].trim()), mp3.length);
            if (se.length > 1 && se[1].trim().length() > 0) {
                end = Math.min(Integer.parseInt(se[1].trim()), mp3.length - 1);
            }
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + mp3.length);
        }
        int len = Math.max(0, end - start + 1);
        exchange.sendResponseHeaders(range != null ? 206 : 200, len == 0 ? -1 : len);
        OutputStream out = exchange.getResponseBody();
        try {
            out.write(mp3, start, len);
        } catch (IOException e) {
            // the player went away
        } finally {
            exchange.close();
        }
    }

    /**
     * An HLS playlist or segment. A station's playlist is live: the last three 4 s segments, one more every
     * 4 s; a chapter's lists its two segments and ends. Ids the catalogue plays from no /hls/ url get 404.
     */
    private static void hls(ContentServer server, HttpExchange exchange, byte[] aac, String named) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(5);
        String id = name.replaceAll("(-\\d+)?\\.(m3u8|aac)$", "");
        byte[] body = null;
        if (!named.contains("/hls/" + id + ".m3u8")) {
            exchange.sendResponseHeaders(404, -1);
        } else if (name.endsWith(".m3u8")) {
            boolean live = find(server.catalogue.getJSONArray("radios"), id) != null;
            long first = live ? System.currentTimeMillis() / 1000 / SEGMENT_SECONDS - 2 : 0;
            StringBuilder list = new StringBuilder("#EXTM3U\n#EXT-X-TARGETDURATION:" + SEGMENT_SECONDS
                    + "\n#EXT-X-MEDIA-SEQUENCE:" + first + "\n");
            for (long n = first; n < first + (live ? 3 : 2); n++) {
                list.append("#EXTINF:").append(SEGMENT_SECONDS).append(".0,\n").append(id).append('-').append(n).append(".aac\n");
            }
            body = list.append(live ? "" : "#EXT-X-ENDLIST\n").toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/vnd.apple.mpegurl");
        } else {
            body = aac;
            exchange.getResponseHeaders().set("Content-Type", "audio/aac");
        }
        if (body != null) {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }

    private static byte[] read(String path) {
        try {
            return Files.readAllBytes(Paths.get(path));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
