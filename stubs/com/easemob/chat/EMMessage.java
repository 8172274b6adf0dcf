/*
 * Stand-in for the EaseMob chat SDK 2.x (com.easemob.chat), which no registry serves: one chat
 * message. It is Parcelable because the command broadcast carries it as the extra "message".
 */
package com.easemob.chat;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class EMMessage implements Parcelable {

    public enum Type {
        TXT, IMAGE, VIDEO, LOCATION, VOICE, FILE, CMD
    }

    public enum ChatType {
        Chat, GroupChat
    }

    public enum Direct {
        SEND, RECEIVE
    }

    public enum Status {
        SUCCESS, FAIL, INPROGRESS, CREATE
    }

    public Direct direct;
    public Status status;
    public boolean isAcked;

    private Type type;
    private ChatType chatType = ChatType.Chat;
    private String from;
    private String to;
    private String msgId = UUID.randomUUID().toString();
    private long msgTime = System.currentTimeMillis();
    private MessageBody body;
    private Map<String, String> attributes = new LinkedHashMap<String, String>();

    private EMMessage(Type type, Direct direct, Status status) {
        this.type = type;
        this.direct = direct;
        this.status = status;
    }

    /** A message I write; it is from the logged-in user. */
    public static EMMessage createSendMessage(Type type) {
        EMMessage message = new EMMessage(type, Direct.SEND, Status.CREATE);
        message.from = EMChatManager.getInstance().getCurrentUser();
        return message;
    }

    /** A message someone else wrote to me. */
    public static EMMessage createReceiveMessage(Type type) {
        EMMessage message = new EMMessage(type, Direct.RECEIVE, Status.SUCCESS);
        message.to = EMChatManager.getInstance().getCurrentUser();
        return message;
    }

    // 收到的拷贝：对方会话里的同一条消息
    EMMessage copyForReceiver() {
        EMMessage copy = new EMMessage(type, Direct.RECEIVE, Status.SUCCESS);
        copy.chatType = chatType;
        copy.from = from;
        copy.to = to;
        copy.msgId = msgId;
        copy.msgTime = msgTime;
        copy.body = body;
        copy.attributes.putAll(attributes);
        return copy;
    }

    public Type getType() {
        return type;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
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

    /** The user or group id a sent message goes to. */
    public void setReceipt(String to) {
        this.to = to;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public MessageBody getBody() {
        return body;
    }

    public void addBody(MessageBody body) {
        this.body = body;
    }

    public void setAttribute(String key, String value) {
        attributes.put(key, value);
    }

    public String getStringAttribute(String key, String defaultValue) {
        String value = attributes.get(key);
        return value == null ? defaultValue : value;
    }

    /** Attributes are kept as strings; "true" reads as true. */
    public boolean getBooleanAttribute(String key, boolean defaultValue) {
        String value = attributes.get(key);
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    /** The key of the conversation this message belongs to, seen from its owner. */
    String conversationKey() {
        if (chatType == ChatType.GroupChat || direct == Direct.SEND) {
            return to;
        }
        return from;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type.name());
        dest.writeString(chatType.name());
        dest.writeString(direct.name());
        dest.writeString(status.name());
        dest.writeInt(isAcked ? 1 : 0);
        dest.writeString(from);
        dest.writeString(to);
        dest.writeString(msgId);
        dest.writeLong(msgTime);
        // 消息体：0 无, 1 文本, 2 命令, 3 图片
        if (body instanceof TextMessageBody) {
            dest.writeInt(1);
            dest.writeString(((TextMessageBody) body).getMessage());
        } else if (body instanceof CmdMessageBody) {
            dest.writeInt(2);
            dest.writeString(((CmdMessageBody) body).action);
        } else {
            dest.writeInt(body instanceof ImageMessageBody ? 3 : 0);
        }
        dest.writeInt(attributes.size());
        for (Map.Entry<String, String> entry : attributes.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
    }

    public static final Parcelable.Creator<EMMessage> CREATOR = new Parcelable.Creator<EMMessage>() {
        @Override
        public EMMessage createFromParcel(Parcel in) {
            EMMessage message = new EMMessage(Type.valueOf(in.readString()), null, null);
            message.chatType = ChatType.valueOf(in.readString());
            message.direct = Direct.valueOf(in.readString());
            message.status = Status.valueOf(in.readString());
            message.isAcked = in.readInt() == 1;
            message.from = in.readString();
            message.to = in.readString();
            message.msgId = in.readString();
            message.msgTime = in.readLong();
            switch (in.readInt()) {
                case 1:
                    message.body = new TextMessageBody(in.readString());
                    break;
                case 2:
                    message.body = new CmdMessageBody(in.readString());
                    break;
                case 3:
                    message.body = new ImageMessageBody();
                    break;
                default:
                    break;
            }
            int count = in.readInt();
            for (int i = 0; i < count; i++) {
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
