// Stand-in for the Easemob chat SDK command body com.easemob.chat.CmdMessageBody (a pass-through
// command message; part of the in-memory chat replacement in stubs/com/easemob).
package com.easemob.chat;

public class CmdMessageBody extends MessageBody {
    public String action;

    public CmdMessageBody(String action) {
        this.action = action;
    }

    @Override
    String toParcelText() {
        return action;
    }

    @Override
    public String toString() {
        return "cmd:\"" + action + "\"";
    }
}
