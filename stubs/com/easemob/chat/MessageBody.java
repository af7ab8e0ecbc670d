// Stand-in for the Easemob chat SDK base class com.easemob.chat.MessageBody (part of the in-memory
// chat replacement in stubs/com/easemob).
package com.easemob.chat;

public abstract class MessageBody {
    /** Text form used when a message is written to a Parcel. */
    abstract String toParcelText();
}
