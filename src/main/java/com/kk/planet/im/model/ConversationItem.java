/*
 * Copies a Conversation's fields once, at construction, so later changes to that Conversation's
 * values are not seen. The client's top flag becomes notifyFlag, which is what isPinned returns.
 */
package com.kk.planet.im.model;

import io.rong.imlib.model.Conversation;

/**
 * A conversation as the IM client keeps it.
 */
public class ConversationItem extends ConversationParams {

    public ConversationItem(Conversation conversation) {
        targetId = conversation.getTargetId();
        conversationType = conversation.getConversationType();
        sentTime = conversation.getSentTime();
        receivedTime = conversation.getReceivedTime();
        unreadCount = conversation.getUnreadMessageCount();
        notifyFlag = conversation.isTop();
        latestMessage = conversation.getLatestMessage();
    }
}
