/*
 * Holds one conversation's fields for the list and for the chat screen's intent, with subclasses
 * filling them in. writeToParcel and CREATOR must write and read the same fields in the same
 * order. Every unparcelled object comes back as a ConversationSummaryImpl, whatever it was written
 * as.
 */
package com.kk.planet.im.model;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;

/**
 * One conversation as the list shows it and as the chat screen is opened with (an intent extra).
 * A set flag (ChatManager.updateMessageFlag) pins the conversation to the top of the list. The
 * latest message is not parcelled.
 */
public abstract class ConversationParams implements Parcelable {
    protected String targetId;
    protected Conversation.ConversationType conversationType = Conversation.ConversationType.PRIVATE;
    protected long sentTime;
    protected long receivedTime;
    protected int unreadCount;
    /**
     * This is the pin flag: isPinned returns it, and ConversationItem fills it from the
     * conversation's top flag.
     */
    protected boolean notifyFlag;
    protected MessageContent latestMessage;

    public String getTargetId() { return targetId; }
    public void setTargetId(String targetId) { this.targetId = targetId; }
    public Conversation.ConversationType getConversationType() { return conversationType; }
    public void setSentTime(long sentTime) { this.sentTime = sentTime; }
    public void setReceivedTime(long receivedTime) { this.receivedTime = receivedTime; }
    public int getUnreadCount() { return unreadCount; }
    public void setUnreadCount(int unreadCount) { this.unreadCount = unreadCount; }
    public void setNotifyFlag(boolean notifyFlag) { this.notifyFlag = notifyFlag; }
    public MessageContent getLatestMessage() { return latestMessage; }
    public void setLatestMessage(MessageContent latestMessage) { this.latestMessage = latestMessage; }

    /** When the latest message was sent or received, whichever is later. */
    public long getTimestamp() {
        // Sent at 1000 and received at 1500 gives 1500; with receivedTime 0, the sent time is
        // used.
        return Math.max(sentTime, receivedTime);
    }

    public boolean isPinned() {
        return notifyFlag;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(targetId);
        // The type is written as its ordinal and read back through values()[ordinal], so both
        // sides need the same ConversationType constants in the same order.
        dest.writeInt(conversationType.ordinal());
        dest.writeLong(sentTime);
        dest.writeLong(receivedTime);
        dest.writeInt(unreadCount);
        // The boolean goes as 1 or 0 and is read back as "not 0". latestMessage is not written, so
        // it is null after unparcelling.
        dest.writeInt(notifyFlag ? 1 : 0);
    }

    public static final Creator<ConversationParams> CREATOR = new Creator<ConversationParams>() {
        @Override
        public ConversationParams createFromParcel(Parcel in) {
            // The class itself is abstract, so a ConversationItem sent through an intent arrives
            // as a ConversationSummaryImpl.
            ConversationParams params = new ConversationSummaryImpl();
            params.targetId = in.readString();
            params.conversationType = Conversation.ConversationType.values()[in.readInt()];
            params.sentTime = in.readLong();
            params.receivedTime = in.readLong();
            params.unreadCount = in.readInt();
            params.notifyFlag = in.readInt() != 0;
            return params;
        }

        @Override
        public ConversationParams[] newArray(int size) {
            return new ConversationParams[size];
        }
    };
}
