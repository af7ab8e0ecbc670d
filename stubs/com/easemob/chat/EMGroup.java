// Stand-in for the Easemob chat SDK group com.easemob.chat.EMGroup (part of the in-memory chat
// replacement in stubs/com/easemob).
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMGroup {
    private final String groupId;
    private String groupName;
    private String owner;
    private final List<String> members = new ArrayList<String>();

    public EMGroup(String groupId) {
        this.groupId = groupId;
        this.groupName = groupId;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getOwner() {
        return owner;
    }

    void setOwner(String owner) {
        this.owner = owner;
    }

    public synchronized List<String> getMembers() {
        return new ArrayList<String>(members);
    }

    public synchronized int getAffiliationsCount() {
        return members.size();
    }

    synchronized void addMember(String user) {
        if (user != null && !members.contains(user)) {
            members.add(user);
        }
    }

    synchronized boolean removeMember(String user) {
        return members.remove(user);
    }

    /** A copy, as handed out by the "server" side. */
    synchronized EMGroup copy() {
        EMGroup g = new EMGroup(groupId);
        g.groupName = groupName;
        g.owner = owner;
        g.members.addAll(members);
        return g;
    }
}
