/*
 * Stand-in content server (see ContentServer): the actions of the Search area. Hot words come from
 * search.json; "search" filters the core catalogue (stations, albums, chapters, DJs) and the
 * communities of search.json by the keyword (kwd), for one type (stp), a page at a time (pno, pse).
 */
package contentserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

class SearchActions {

    static void register(final ContentServer server) {
        server.on("getHotSearchWords", params -> {
            JSONObject words = new JSONObject(true);
            words.put("keywords", server.catalogue.getJSONArray("hotWords"));
            JSONArray result = new JSONArray();
            result.add(words);
            return result;
        });
        server.on("search", params -> page(hits(server.catalogue, params.get("stp"), params.get("kwd")), params));
    }

    /** Every item of one type whose name (or intro) holds the keyword; an empty keyword finds nothing. */
    static JSONArray hits(JSONObject catalogue, String type, String kwd) {
        JSONArray hits = new JSONArray();
        if (kwd == null || kwd.trim().length() == 0) {
            return hits;
        }
        kwd = kwd.trim();
        if ("radio".equals(type)) {
            addMatches(catalogue.getJSONArray("radios"), kwd, hits);
        } else if ("album".equals(type)) {
            addMatches(catalogue.getJSONArray("albums"), kwd, hits);
        } else if ("dj".equals(type)) {
            addMatches(catalogue.getJSONArray("djs"), kwd, hits);
        } else if ("community".equals(type)) {
            addMatches(catalogue.getJSONArray("communities"), kwd, hits);
        } else if ("chapter".equals(type)) {
            for (Object a : catalogue.getJSONArray("albums")) {
                JSONObject album = (JSONObject) a;
                for (Object c : album.getJSONArray("chapters")) {
                    JSONObject chapter = (JSONObject) c;
                    if (matches(chapter, kwd)) {
                        JSONObject hit = new JSONObject(true);
                        hit.putAll(chapter);
                        JSONObject owner = new JSONObject(true);
                        owner.putAll(album);
                        owner.remove("chapters");
                        hit.put("album", owner);
                        hits.add(hit);
                    }
                }
            }
        }
        return hits;
    }

    private static void addMatches(JSONArray items, String kwd, JSONArray into) {
        if (items == null) {
            return;
        }
        for (Object o : items) {
            JSONObject item = (JSONObject) o;
            if (matches(item, kwd)) {
                JSONObject hit = new JSONObject(true);
                hit.putAll(item);
                hit.remove("chapters");
                into.add(hit);
            }
        }
    }

    private static boolean matches(JSONObject item, String kwd) {
        for (String field : new String[] {"name", "intro", "author", "nickname"}) {
            String value = item.getString(field);
            if (value != null && value.contains(kwd)) {
                return true;
            }
        }
        return false;
    }

    /** Page pno (from 1) of pse items; without pse the whole list. */
    static JSONArray page(JSONArray all, Map<String, String> params) {
        int size = number(params.get("pse"), all.size());
        int from = (number(params.get("pno"), 1) - 1) * size;
        JSONArray page = new JSONArray();
        for (int i = Math.max(from, 0); i < all.size() && i < from + size; i++) {
            page.add(all.get(i));
        }
        return page;
    }

    private static int number(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return fallback;
        }
    }
}
