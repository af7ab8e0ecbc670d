// Stand-in for the Easemob chat SDK message class com.easemob.chat.EMMessage (part of the
// in-memory chat replacement in stubs/com/easemob). Parcelable, because the command broadcast
// carries the message itself under "message".
package com.easemob.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.easemob.exceptions.EaseMobException;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class EMMessage implements Parcelable {

    /**
     * Only text and command messages exist in this stub; the Easemob SDK also has image, voice,
     * video, location and file messages.
     */
    public enum Type { TXT, CMD }

    public enum ChatType { Chat, GroupChat }

    public enum Direct { SEND, RECEIVE }

    public enum Status { SUCCESS, FAIL, INPROGRESS, CREATE }

    private static final AtomicLong ID_SEED = new AtomicLong(System.currentTimeMillis() * 1000L);

    Type type;
    ChatType chatType = ChatType.Chat;
    String msgId;
    String from;
    String to;
    long msgTime;
    MessageBody body;
    final Map<String, String> attributes = new HashMap<String, String>();

    public Status status = Status.CREATE;
    public Direct direct = Direct.SEND;
    public boolean unread = false;

    EMMessage(Type type) {
        this.type = type;
        this.msgId = String.valueOf(ID_SEED.incrementAndGet());
        this.msgTime = System.currentTimeMillis();
    }

    public static EMMessage createSendMessage(Type type) {
        EMMessage message = new EMMessage(type);
        message.direct = Direct.SEND;
        message.from = EMChatManager.getInstance().getCurrentUser();
        return message;
    }

    public static EMMessage createReceiveMessage(Type type) {
        EMMessage message = new EMMessage(type);
        message.direct = Direct.RECEIVE;
        message.unread = true;
        message.to = EMChatManager.getInstance().getCurrentUser();
        return message;
    }

    public Type getType() {
        return type;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public void addBody(MessageBody body) {
        this.body = body;
    }

    public MessageBody getBody() {
        return body;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    /** The receiver: a user name for single chat, the group id for group chat. */
    public void setReceipt(String to) {
        this.to = to;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    /**
     * Attribute values are strings only in this stub; the SDK also stores int and boolean
     * attributes, each with its own getter.
     */
    public void setAttribute(String key, String value) {
        attributes.put(key, value);
    }

    public String getStringAttribute(String key) throws EaseMobException {
        String value = attributes.get(key);
        if (value == null) {
            throw new EaseMobException("attribute " + key + " not found");
        }
        return value;
    }

    public String getStringAttribute(String key, String defaultValue) {
        String value = attributes.get(key);
        return value == null ? defaultValue : value;
    }

    /** The conversation this message belongs to: the group for group chat, else the other user. */
    String conversationId() {
        if (chatType == ChatType.GroupChat) {
            return to;
        }
        return direct == Direct.SEND ? to : from;
    }

    @Override
    public String toString() {
        return "msg{from:" + from + ", to:" + to + ", id:" + msgId + ", body:" + body + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(type.name());
        out.writeString(chatType.name());
        out.writeString(msgId);
        out.writeString(from);
        out.writeString(to);
        out.writeLong(msgTime);
        out.writeString(body == null ? null : body.toParcelText());
        out.writeString(status.name());
        out.writeString(direct.name());
        out.writeInt(unread ? 1 : 0);
        out.writeInt(attributes.size());
        for (Map.Entry<String, String> entry : attributes.entrySet()) {
            out.writeString(entry.getKey());
            out.writeString(entry.getValue());
        }
    }

    public static final Parcelable.Creator<EMMessage> CREATOR = new Parcelable.Creator<EMMessage>() {
        @Override
        public EMMessage createFromParcel(Parcel in) {
            EMMessage message = new EMMessage(Type.valueOf(in.readString()));
            message.chatType = ChatType.valueOf(in.readString());
            message.msgId = in.readString();
            message.from = in.readString();
            message.to = in.readString();
            message.msgTime = in.readLong();
            String bodyText = in.readString();
            if (bodyText != null) {
                message.body = message.type == Type.CMD ? new CmdMessageBody(bodyText) : new TextMessageBody(bodyText);
            }
            message.status = Status.valueOf(in.readString());
            message.direct = Direct.valueOf(in.readString());
            message.unread = in.readInt() == 1;
            int n = in.readInt();
            for (int i = 0; i < n; i++) {
                message.attributes.put(in.readString(), in.readString());
            }
            return message;
        }

        @Override
        public EMMessage[] newArray(int size) {
            return new EMMessage[size];
        }
    };
}
