// Stand-in for the Easemob chat SDK group manager com.easemob.chat.EMGroupManager (part of the
// in-memory chat replacement in stubs/com/easemob). The "server" side is a map of groups kept in
// this process; a chat room id that was never seen becomes a group on first use, since the app's
// rooms are created on its own server.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMGroupManager {
    private static final EMGroupManager instance = new EMGroupManager();

    /** Owner name of groups created on first use. */
    static final String ROOM_OWNER = "admin";

    private final Map<String, EMGroup> serverGroups = new HashMap<String, EMGroup>();
    private final Map<String, EMGroup> localGroups = new HashMap<String, EMGroup>();

    public static EMGroupManager getInstance() {
        return instance;
    }

    private synchronized EMGroup serverGroup(String groupId) throws EaseMobException {
        if (groupId == null || groupId.length() == 0) {
            throw new EaseMobException(-1, "group id is empty");
        }
        EMGroup group = serverGroups.get(groupId);
        if (group == null) {
            group = new EMGroup(groupId);
            group.setOwner(ROOM_OWNER);
            group.addMember(ROOM_OWNER);
            serverGroups.put(groupId, group);
        }
        return group;
    }

    public EMGroup getGroupFromServer(String groupId) throws EaseMobException {
        checkLoggedIn();
        return serverGroup(groupId).copy();
    }

    public synchronized void createOrUpdateLocalGroup(EMGroup group) {
        if (group != null) {
            localGroups.put(group.getGroupId(), group);
        }
    }

    public synchronized EMGroup getGroup(String groupId) {
        return localGroups.get(groupId);
    }

    public synchronized List<EMGroup> getAllGroups() {
        return new ArrayList<EMGroup>(localGroups.values());
    }

    public void joinGroup(String groupId) throws EaseMobException {
        checkLoggedIn();
        EMGroup group = serverGroup(groupId);
        group.addMember(EMChatManager.getInstance().getCurrentUser());
        createOrUpdateLocalGroup(group.copy());
    }

    public void exitFromGroup(String groupId) throws EaseMobException {
        checkLoggedIn();
        EMGroup group = serverGroup(groupId);
        group.removeMember(EMChatManager.getInstance().getCurrentUser());
        synchronized (this) {
            localGroups.remove(groupId);
        }
    }

    private void checkLoggedIn() throws EaseMobException {
        if (!EMChatManager.getInstance().isConnected()) {
            throw new EaseMobException(-1001, "not logged in");
        }
    }
}
