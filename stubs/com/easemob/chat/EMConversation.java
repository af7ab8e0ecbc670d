// Stand-in for the Easemob chat SDK conversation com.easemob.chat.EMConversation (part of the
// in-memory chat replacement in stubs/com/easemob). It keeps two lists like the SDK: every stored
// message ("DB", in time order) and the messages loaded for display ("memory"), which
// loadMoreGroupMsgFromDB fills page by page from the stored ones.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class EMConversation {
    private static final Comparator<EMMessage> BY_TIME = new Comparator<EMMessage>() {
        @Override
        public int compare(EMMessage a, EMMessage b) {
            return a.msgTime < b.msgTime ? -1 : (a.msgTime == b.msgTime ? 0 : 1);
        }
    };

    private final String userName;
    private final boolean group;
    private final List<EMMessage> stored = new ArrayList<EMMessage>();
    private final List<EMMessage> loaded = new ArrayList<EMMessage>();
    private int unreadCount = 0;

    EMConversation(String userName, boolean group) {
        this.userName = userName;
        this.group = group;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isGroup() {
        return group;
    }

    /** Adds the message to the stored and the loaded list (once per message id). */
    public synchronized void addMessage(EMMessage message) {
        store(message);
        if (findIn(loaded, message.getMsgId()) == null) {
            loaded.add(message);
            Collections.sort(loaded, BY_TIME);
        }
    }

    /** Stores the message without loading it for display; false when the id is already stored. */
    synchronized boolean store(EMMessage message) {
        if (findIn(stored, message.getMsgId()) != null) {
            return false;
        }
        stored.add(message);
        Collections.sort(stored, BY_TIME);
        if (message.direct == EMMessage.Direct.RECEIVE && message.unread) {
            unreadCount++;
        }
        return true;
    }

    /**
     * Loads up to pageSize stored messages older than startMsgId (the newest ones when startMsgId
     * is null) that are not loaded yet, puts them in front of the loaded list and returns them.
     */
    public synchronized List<EMMessage> loadMoreGroupMsgFromDB(String startMsgId, int pageSize) {
        long before = Long.MAX_VALUE;
        if (startMsgId != null) {
            EMMessage start = findIn(stored, startMsgId);
            if (start != null) {
                before = start.msgTime;
            }
        }
        List<EMMessage> candidates = new ArrayList<EMMessage>();
        for (EMMessage m : stored) {
            if (m.msgTime <= before && !m.getMsgId().equals(startMsgId) && findIn(loaded, m.getMsgId()) == null) {
                candidates.add(m);
            }
        }
        int from = Math.max(0, candidates.size() - Math.max(0, pageSize));
        List<EMMessage> page = new ArrayList<EMMessage>(candidates.subList(from, candidates.size()));
        loaded.addAll(0, page);
        Collections.sort(loaded, BY_TIME);
        return page;
    }

    public List<EMMessage> loadMoreMsgFromDB(String startMsgId, int pageSize) {
        return loadMoreGroupMsgFromDB(startMsgId, pageSize);
    }

    /** The loaded message at position; 0 is the oldest loaded one. */
    public synchronized EMMessage getMessage(int position) {
        return loaded.get(position);
    }

    public synchronized EMMessage getMessage(String msgId) {
        EMMessage m = findIn(loaded, msgId);
        return m != null ? m : findIn(stored, msgId);
    }

    public synchronized List<EMMessage> getAllMessages() {
        return new ArrayList<EMMessage>(loaded);
    }

    public synchronized int getMsgCount() {
        return loaded.size();
    }

    public synchronized int getAllMsgCount() {
        return stored.size();
    }

    public synchronized EMMessage getLastMessage() {
        return loaded.isEmpty() ? null : loaded.get(loaded.size() - 1);
    }

    public synchronized int getUnreadMsgCount() {
        return unreadCount;
    }

    public synchronized void resetUnsetMsgCount() {
        unreadCount = 0;
        for (EMMessage m : stored) {
            m.unread = false;
        }
    }

    public synchronized void clear() {
        loaded.clear();
        stored.clear();
        unreadCount = 0;
    }

    private static EMMessage findIn(List<EMMessage> list, String msgId) {
        if (msgId == null) {
            return null;
        }
        for (EMMessage m : list) {
            if (msgId.equals(m.getMsgId())) {
                return m;
            }
        }
        return null;
    }
}
