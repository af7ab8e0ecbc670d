/*
 * Stand-in content server (see ContentServer): the actions of the app's background work: the push
 * binding (getBind), the album update list (getUpdateMessage), and the configuration's update offer
 * with the update package it names (served under /update/). Data: stubs/catalogue/background.json.
 */
package contentserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

class BackgroundActions {

    static void register(final ContentServer server) {
        // The push data bound to the app key the client sends.
        server.on("getBind", params -> {
            server.report("getBind", params);
            JSONArray result = new JSONArray();
            for (Object o : server.catalogue.getJSONArray("pushBinds")) {
                if (((JSONObject) o).getString("uak").equals(params.get("uak"))) {
                    result.add(o);
                }
            }
            return result;
        });
        // New chapters of the albums, looked up in the catalogue.
        server.on("getUpdateMessage", params -> {
            JSONArray result = new JSONArray();
            for (Object o : server.catalogue.getJSONArray("albumUpdates")) {
                JSONObject update = (JSONObject) o;
                for (Object a : server.catalogue.getJSONArray("albums")) {
                    if (!((JSONObject) a).getString("id").equals(update.getString("album"))) {
                        continue;
                    }
                    for (Object c : ((JSONObject) a).getJSONArray("chapters")) {
                        JSONObject chapter = (JSONObject) c;
                        if (chapter.getString("id").equals(update.getString("chapter"))) {
                            JSONObject item = new JSONObject(true);
                            item.put("parent_id", update.getString("album"));
                            item.put("record_id", chapter.getString("id"));
                            item.put("record_name", chapter.getString("name"));
                            item.put("record_playurl", chapter.getString("download_point"));
                            item.put("record_type", "chapter");
                            result.add(item);
                        }
                    }
                }
            }
            return result;
        });
        // The configuration; it names the newest release's package when the client's version is older.
        server.on("getConf", params -> {
            JSONObject conf = new JSONObject(true);
            conf.putAll(server.catalogue.getJSONObject("getConf"));
            JSONObject release = server.catalogue.getJSONObject("release");
            int verid = params.get("verid") == null ? 0 : Integer.parseInt(params.get("verid"));
            if (release.getIntValue("version_code") > verid) {
                conf.put("apk_path", "http://{host}/update/" + release.getString("file"));
                conf.put("force_update", release.getString("force_update"));
                conf.put("update_context", release.getString("update_context"));
            }
            JSONArray result = new JSONArray();
            result.add(conf);
            return result;
        });
        server.serve("/update/", exchange -> {
            JSONObject release = server.catalogue.getJSONObject("release");
            boolean known = exchange.getRequestURI().getPath().equals("/update/" + release.getString("file"));
            byte[] body = ("stand-in update package, version " + release.getIntValue("version_code"))
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
            exchange.sendResponseHeaders(known ? 200 : 404, known ? body.length : -1);
            OutputStream out = exchange.getResponseBody();
            if (known) {
                out.write(body);
            }
            out.close();
        });
    }
}
