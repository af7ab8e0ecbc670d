/*
 * Stand-in content server (see ContentServer): the actions of the Find area, answered from the
 * "find" part of the catalogue (stubs/catalogue/find.json): slides and banners by place, the
 * paged recommendation feed, recommendation lists by rtp, recommended programmes, the area, type
 * and album-type categories with the stations or albums of each, and rankings built from the core
 * stations, albums and DJs.
 * {"ref":"albums/a1"} in the data stands for that core item.
 */
package contentserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

class FindActions {

    static void register(final ContentServer server) {
        server.on("getRecommendSlide", params -> list(server, "slides", params.get("rtp")));
        server.on("getBannerAd", params -> list(server, "banners", params.get("asp")));
        server.on("getRecommendFlow", params -> {
            JSONArray rows = resolve(server, find(server).getJSONArray("flow"));
            int pse = number(params.get("pse"), 20);
            int from = Math.max(0, (number(params.get("pno"), 1) - 1) * pse);
            JSONObject page = new JSONObject(true);
            page.put("list", new JSONArray(rows.subList(Math.min(from, rows.size()), Math.min(from + pse, rows.size()))));
            page.put("next_page", from + pse < rows.size() ? "" + (from / pse + 2) : "");
            return one(page);
        });
        server.on("getRecommendTriple", params -> "ranking".equals(params.get("rtp")) ? one(ranking(server, params))
                : "category".equals(params.get("rtp")) ? one(categoryPage(server, params.get("rid")))
                : one(resolve(server, find(server).getJSONObject("triples").getJSONObject(params.get("rtp")))));
        server.on("getRecommendAdTriple", params -> one(resolve(server, find(server).getJSONObject("triples").getJSONObject(params.get("rtp")))));
        server.on("getRankList", params -> one(ranking(server, params)));
        server.on("getRecommendLive", params -> {
            JSONObject live = new JSONObject(true);
            live.put("contents", resolve(server, find(server).getJSONArray("live")));
            return one(live);
        });
        server.on("getCategory", params -> category(server, params));
        for (String report : new String[] {"adShow", "adClick"}) {
            server.on(report, params -> server.report(report, params));
        }
    }

    private static JSONObject find(ContentServer server) {
        return server.catalogue.getJSONObject("find");
    }

    private static JSONArray list(ContentServer server, String part, String key) {
        JSONArray list = key == null ? null : find(server).getJSONObject(part).getJSONArray(key);
        return list == null ? new JSONArray() : resolve(server, list);
    }

    /** Root lists by "cat" (area, type, album); otherwise the items of the category "pad". */
    private static JSONArray category(ContentServer server, Map<String, String> params) {
        JSONObject cats = find(server).getJSONObject("categories");
        if (params.get("cat") != null && cats.containsKey(params.get("cat"))) {
            return cats.getJSONArray(params.get("cat"));
        }
        JSONArray items = new JSONArray();
        for (String kind : cats.keySet()) {
            for (Object c : cats.getJSONArray(kind)) {
                if (((JSONObject) c).getString("id").equals(params.get("pad"))) {
                    String name = ((JSONObject) c).getString("name");
                    // an area or a type lists its stations, an album type its albums
                    for (Object o : server.catalogue.getJSONArray("album".equals(kind) ? "albums" : "radios")) {
                        JSONObject item = (JSONObject) o;
                        if (name.equals(item.getString("area".equals(kind) ? "area" : "category"))) {
                            items.add(item);
                        }
                    }
                }
            }
        }
        return items;
    }

    /** A category's recommendation page (rtp "category", its id as rid): a row for each of its items. */
    private static JSONObject categoryPage(ContentServer server, String id) {
        JSONArray rows = new JSONArray();
        for (Object item : category(server, Collections.singletonMap("pad", id))) {
            JSONObject row = new JSONObject(true);
            row.put("type", 7);
            row.put("contents", Collections.singletonList(Collections.singletonMap("data", item)));
            rows.add(row);
        }
        JSONObject page = new JSONObject(true);
        page.put("list", rows);
        return page;
    }

    /**
     * One ranked list per ranking asked for (by its id, rid, or its kind, rkt; all when neither is
     * given): its title row, then the core items by the named count, highest first.
     */
    private static JSONObject ranking(ContentServer server, Map<String, String> params) {
        JSONArray rows = new JSONArray();
        String rid = params.get("rid") == null ? "" : params.get("rid"), rkt = params.get("rkt") == null ? "" : params.get("rkt");
        for (Object o : find(server).getJSONArray("rankings")) {
            final JSONObject rank = (JSONObject) o;
            if (!(rid + rkt).isEmpty() && !rid.equals(rank.getString("id")) && !rkt.equals(rank.getString("rkt"))) {
                continue;
            }
            JSONObject title = new JSONObject(true);
            title.put("type", 2);
            title.put("spec_id", rank.getString("id"));
            title.put("title", Collections.singletonMap("text", rank.getString("title")));
            title.put("shortcut", JSON.parse(String.format("{'text':'更多','action':[{'event':'click','do':'ranking',"
                    + "'ranking':{'id':'%s','name':'%s'}}]}", rank.getString("id"), rank.getString("title")))); // opens its ranking
            rows.add(title);
            List<Object> items = new ArrayList<Object>(server.catalogue.getJSONArray(rank.getString("from")));
            items.sort((a, b) -> number(((JSONObject) b).getString(rank.getString("by")), 0)
                    - number(((JSONObject) a).getString(rank.getString("by")), 0));
            for (int i = 0; i < items.size() && i < 20; i++) {
                JSONObject row = new JSONObject(true);
                row.put("type", 7);
                row.put("has_rank", true);
                row.put("index", i);
                row.put("contents", Collections.singletonList(Collections.singletonMap("data", items.get(i))));
                rows.add(row);
            }
        }
        JSONObject page = new JSONObject(true);
        page.put("title", Collections.singletonMap("text", "排行榜"));
        page.put("list", rows);
        return page;
    }

    /** A copy of the data with each {"ref":"part/id"} replaced by that core item. */
    @SuppressWarnings("unchecked")
    private static <T> T resolve(ContentServer server, T data) {
        Object copy = JSON.parse(JSON.toJSONString(data));
        return (T) swap(server, copy);
    }

    private static Object swap(ContentServer server, Object node) {
        if (node instanceof JSONArray) {
            JSONArray array = (JSONArray) node;
            for (int i = 0; i < array.size(); i++) {
                array.set(i, swap(server, array.get(i)));
            }
        } else if (node instanceof JSONObject) {
            JSONObject object = (JSONObject) node;
            if (object.size() == 1 && object.containsKey("ref")) {
                String[] ref = object.getString("ref").split("/");
                for (Object item : server.catalogue.getJSONArray(ref[0])) {
                    if (ref[1].equals(((JSONObject) item).getString("id"))) {
                        return JSON.parse(JSON.toJSONString(item)); // a copy: a shared one would be sent as "$ref"
                    }
                }
            }
            for (Map.Entry<String, Object> e : object.entrySet()) {
                e.setValue(swap(server, e.getValue()));
            }
        }
        return node;
    }

    private static JSONArray one(Object item) {
        JSONArray result = new JSONArray();
        result.add(item);
        return result;
    }

    private static int number(String text, int otherwise) {
        try {
            return Integer.parseInt(text);
        } catch (RuntimeException e) {
            return otherwise;
        }
    }
}
