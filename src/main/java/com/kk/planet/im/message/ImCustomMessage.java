/*
 * Same fields and constructor as CustomMessage, but its "newmeet:imcustom" tag does not set flag
 * NONE.
 */
package com.kk.planet.im.message;

import io.rong.imlib.MessageTag;

/**
 * A custom message that is kept in the conversation and shown in the chat: call records
 * (VIDEO_CHAT 3012/3013/3014) and a host's scripted media (SEDUCE 7001/7002/7004/7005).
 */
@MessageTag("newmeet:imcustom")
public class ImCustomMessage extends BaseCustomMessage {

    public ImCustomMessage(String domain, String subType, String body) {
        super(domain, subType, body);
    }
}
