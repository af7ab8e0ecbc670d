/*
 * Stand-in content server (see ContentServer): the actions of the Album area. Album details with
 * their chapters a page at a time (20 a page, in the asked order), comments (kept when added), chapter
 * likes, DJ details with the DJ's albums, and topic (special) lists with their recommendations, all from the catalogue
 * ("albums" of core.json and "albums_more", "comments", "specials" of album.json).
 */
package contentserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class AlbumActions {

    static final int PAGE = 20;

    static void register(final ContentServer server) {
        server.on("getAlbumDetails", params -> {
            JSONObject album = find(albums(server), params.get("amd"));
            JSONArray result = new JSONArray();
            if (album == null) {
                return result;
            }
            List<Object> chapters = new ArrayList<Object>(album.getJSONArray("chapters"));
            chapters.sort((a, b) -> ((JSONObject) a).getIntValue("nums") - ((JSONObject) b).getIntValue("nums"));
            if ("desc".equals(params.get("csb"))) {
                Collections.reverse(chapters);
            }
            int pno = Math.max(1, number(params.get("pno"), 1));
            JSONArray page = new JSONArray();
            int end = Math.min(chapters.size(), pno * PAGE);
            for (int i = (pno - 1) * PAGE; i < end; i++) {
                page.add(chapters.get(i));
            }
            if (end < chapters.size()) {
                JSONObject more = new JSONObject(true);
                more.put("type", "more");
                more.put("next_page", String.valueOf(pno + 1));
                page.add(more);
            }
            JSONObject details = new JSONObject(true);
            details.put("album", albumHead(server, album));
            details.put("chapters", page);
            result.add(details);
            return result;
        });
        server.on("getCommentList", params -> {
            JSONArray result = new JSONArray();
            synchronized (server.catalogue) {
                for (Object o : list(server, "comments")) {
                    JSONObject c = (JSONObject) o;
                    if (c.getString("rid").equals(params.get("rid")) && c.getString("rtp").equals(params.get("rtp"))) {
                        result.add(c);
                    }
                }
            }
            return result;
        });
        // What the comment editor sends: {rtp, rid, nickname, content}; the comment is kept.
        server.on("addComment", params -> {
            JSONObject c = new JSONObject(true);
            c.putAll(params);
            c.remove("action");
            c.put("comment_time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date()));
            synchronized (server.catalogue) {
                c.put("id", "m" + (list(server, "comments").size() + 1));
                list(server, "comments").add(c);
            }
            return new JSONArray();
        });
        server.on("appraiseRadio", params -> {
            for (Object a : albums(server)) {
                JSONObject chapter = find(((JSONObject) a).getJSONArray("chapters"), params.get("ari"));
                if (chapter != null && "chapter".equals(params.get("aro"))) {
                    synchronized (server.catalogue) {
                        chapter.put("apraise_count", chapter.getIntValue("apraise_count") + number(params.get("arv"), 0));
                    }
                }
            }
            return server.report("appraiseRadio", params);
        });
        server.on("getDjDetails", params -> {
            JSONArray result = new JSONArray();
            JSONObject dj = find(server.catalogue.getJSONArray("djs"), params.get("djd"));
            if (dj != null) {
                JSONObject one = new JSONObject(true);
                one.put("dj", dj);
                result.add(one);
            }
            return result;
        });
        server.on("getDjAlbumList", params -> {
            JSONArray result = new JSONArray();
            for (Object a : albums(server)) {
                if (((JSONObject) a).getString("dj").equals(params.get("djd"))) {
                    result.add(albumHead(server, (JSONObject) a));
                }
            }
            return result;
        });
        server.on("getSpecialList", params -> {
            JSONObject special = find(list(server, "specials"), params.get("rid"));
            return special == null ? new JSONArray() : page(server, special.getString("name"),
                    special.getString("special_type"), special.getJSONArray("albums"));
        });
        // A topic's recommendations (rtp=special); other lists stay with the handler before this one.
        final ContentServer.Action triple = server.handler("getRecommendTriple");
        server.on("getRecommendTriple", params -> {
            if (!"special".equals(params.get("rtp"))) {
                return triple == null ? new JSONArray() : triple.reply(params);
            }
            JSONObject special = find(list(server, "specials"), params.get("rid"));
            return special == null ? new JSONArray() : page(server, "相关推荐", "", special.getJSONArray("recommend"));
        });
    }

    /** A list page: its title and one row for each album named. */
    static JSONArray page(ContentServer server, String text, String specialType, JSONArray albumIds) {
        JSONObject title = new JSONObject(true);
        title.put("text", text);
        title.put("special_type", specialType);
        JSONArray rows = new JSONArray();
        for (Object id : albumIds) {
            JSONObject content = new JSONObject(true);
            content.put("data", albumHead(server, find(albums(server), (String) id)));
            JSONObject row = new JSONObject(true);
            row.put("contents", new JSONArray(Collections.singletonList(content)));
            rows.add(row);
        }
        JSONObject page = new JSONObject(true);
        page.put("title", title);
        page.put("list", rows);
        JSONArray result = new JSONArray();
        result.add(page);
        return result;
    }

    /** An album as lists show it: no chapters, with chapters_count, its details url and its DJ as owner. */
    static JSONObject albumHead(ContentServer server, JSONObject album) {
        JSONObject head = new JSONObject(true);
        head.putAll(album);
        head.remove("chapters");
        head.put("chapters_count", String.valueOf(album.getJSONArray("chapters").size()));
        head.put("url", "http://{host}/api/ServiceCenter.do?action=getAlbumDetails&format=json&amd=" + album.getString("id"));
        JSONObject dj = find(server.catalogue.getJSONArray("djs"), album.getString("dj"));
        head.put("owner", dj == null ? new JSONArray() : new JSONArray(Collections.singletonList(dj)));
        return head;
    }

    static List<Object> albums(ContentServer server) {
        List<Object> all = new ArrayList<Object>(server.catalogue.getJSONArray("albums"));
        all.addAll(list(server, "albums_more"));
        return all;
    }

    static JSONArray list(ContentServer server, String key) {
        JSONArray list = server.catalogue.getJSONArray(key);
        return list == null ? new JSONArray() : list;
    }

    static JSONObject find(List<Object> items, String id) {
        for (Object o : items) {
            if (((JSONObject) o).getString("id").equals(id)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    static int number(String s, int otherwise) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }
}
