package com.kk.planet.im.model;

/**
 * A conversation summed up from the local message store (ChatManager.getConversationList).
 */
public class ConversationSummaryImpl extends ConversationParams {
}
