// Stand-in for the RongCloud IM SDK (io.rong.imlib; not served): one conversation, as built by
// RongIMClient from its in-memory message store, or locally with obtain().
package io.rong.imlib.model;

public class Conversation {
    public enum ConversationType {
        PRIVATE, GROUP, SYSTEM
    }

    private ConversationType conversationType;
    private String targetId;
    private int unreadMessageCount;
    private MessageContent latestMessage;
    private int latestMessageId;
    private long sentTime;
    private long receivedTime;
    private boolean isTop;

    /**
     * The title argument is ignored in this stub, while the SDK's obtain stores it as the
     * conversation title.
     */
    public static Conversation obtain(ConversationType type, String targetId, String title) {
        Conversation c = new Conversation();
        c.conversationType = type;
        c.targetId = targetId;
        return c;
    }

    /** Used by RongIMClient to build a conversation from its newest stored message. */
    public static Conversation fromLatest(Message latest, int unread, boolean isTop) {
        Conversation c = obtain(latest.getConversationType(), latest.getTargetId(), null);
        c.latestMessage = latest.getContent();
        c.latestMessageId = latest.getMessageId();
        c.sentTime = latest.getSentTime();
        c.receivedTime = latest.getReceivedTime();
        c.unreadMessageCount = unread;
        c.isTop = isTop;
        return c;
    }

    public ConversationType getConversationType() { return conversationType; }
    public String getTargetId() { return targetId; }
    public int getUnreadMessageCount() { return unreadMessageCount; }
    public MessageContent getLatestMessage() { return latestMessage; }
    public int getLatestMessageId() { return latestMessageId; }
    public long getSentTime() { return sentTime; }
    public long getReceivedTime() { return receivedTime; }

    /** Pinned on top (RongIMClient.setConversationToTop). */
    public boolean isTop() { return isTop; }
}
