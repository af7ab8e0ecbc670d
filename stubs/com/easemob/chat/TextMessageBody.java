// Stand-in for the Easemob chat SDK text body com.easemob.chat.TextMessageBody (part of the
// in-memory chat replacement in stubs/com/easemob).
package com.easemob.chat;

public class TextMessageBody extends MessageBody {
    String message;

    public TextMessageBody(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    String toParcelText() {
        return message;
    }

    @Override
    public String toString() {
        return "txt:\"" + message + "\"";
    }
}
