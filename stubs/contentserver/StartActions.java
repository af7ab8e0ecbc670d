/*
 * Stand-in content server (see ContentServer): the actions of the app's start-up.
 */
package contentserver;

import com.alibaba.fastjson.JSONArray;

class StartActions {

    static void register(final ContentServer server) {
        for (final String list : new String[] {"getWelcomeInfo", "getDiscoveryTypes"}) {
            server.on(list, params -> server.catalogue.getJSONArray(list));
        }
        for (final String one : new String[] {"getAdList"}) {
            server.on(one, params -> {
                JSONArray result = new JSONArray();
                result.add(server.catalogue.getJSONObject(one));
                return result;
            });
        }
        server.on("clickPush", params -> server.report("clickPush", params));
    }
}
