/*
 * Stand-in content server (see ContentServer): the actions of the Chat area. Chat accounts are given
 * out per user (kept), each room keeps its log (oldest first) and its members; what the app sends
 * into a room is added to its log.
 */
package contentserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

class ChatActions {

    /** Messages in one page of a room's log. */
    static final int PAGE = 20;

    static void register(final ContentServer server) {
        final Map<String, JSONObject> accounts = new HashMap<String, JSONObject>();
        server.on("getChatUserInfo", params -> {
            JSONArray result = new JSONArray();
            String uid = params.get("uid");
            if (uid == null || uid.length() == 0) {
                return result;
            }
            String key = params.get("tpf") + ":" + uid;
            synchronized (accounts) {
                JSONObject user = accounts.get(key);
                if (user == null) {
                    user = new JSONObject(true);
                    user.put("user_id", uid);
                    user.put("chatroom_username", "chat_" + (accounts.size() + 1) + "_" + uid);
                    user.put("chatroom_password", Integer.toHexString(key.hashCode()));
                    accounts.put(key, user);
                }
                result.add(user);
            }
            return result;
        });
        server.on("getChatRoomLog", params -> {
            synchronized (server) {
                JSONArray log = room(server, "chatRoomLogs", params.get("crd"));
                // The page ends before the message "cmd" when it is in the log, else page "pno" from the newest.
                int end = log.size();
                String cmd = params.get("cmd");
                for (int i = 0; i < log.size(); i++) {
                    if (log.getJSONObject(i).getString("msg_id").equals(cmd)) {
                        end = i;
                    }
                }
                if (end == log.size()) {
                    end = Math.max(0, log.size() - PAGE * number(params.get("pno")));
                }
                int start = Math.max(0, end - PAGE);
                JSONObject page = new JSONObject(true);
                page.put("next", start > 0 ? "true" : "false");
                page.put("list", new JSONArray(log.subList(start, end)));
                JSONArray result = new JSONArray();
                result.add(page);
                return result;
            }
        });
        server.on("sendChatGroupMessage", params -> {
            JSONObject entry = new JSONObject(true);
            String[][] fields = {{"cmd", "msg_id"}, {"cmi", "msg_info"}, {"cmt", "msg_time"}, {"cui", "username"},
                    {"cun", "usernickname"}, {"cup", "userphoto"}, {"cus", "usersex"}, {"chi", "radio_id"},
                    {"chu", "radio_url"}, {"rdn", "radio_name"}, {"rlu", "radio_logo_url"}};
            for (String[] f : fields) {
                entry.put(f[1], params.containsKey(f[0]) ? params.get(f[0]) : "");
            }
            synchronized (server) {
                room(server, "chatRoomLogs", params.get("crd")).add(entry);
            }
            return new JSONArray();
        });
        server.on("chatRoomMember", params -> {
            synchronized (server) {
                JSONArray members = room(server, "chatRoomMembers", params.get("crd"));
                String user = params.get("cui");
                members.remove(user);
                if ("enter".equals(params.get("cra"))) {
                    members.add(user);
                }
            }
            return server.report("chatRoomMember", params);
        });
    }

    /** The list kept under key for a room, made on first use. */
    static JSONArray room(ContentServer server, String key, String roomId) {
        JSONObject rooms = server.catalogue.getJSONObject(key);
        if (rooms == null) {
            rooms = new JSONObject(true);
            server.catalogue.put(key, rooms);
        }
        JSONArray list = rooms.getJSONArray(String.valueOf(roomId));
        if (list == null) {
            list = new JSONArray();
            rooms.put(String.valueOf(roomId), list);
        }
        return list;
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
