/*
 * Carries a domain, subtype and body like every BaseCustomMessage; only its "newmeet:custom" tag
 * with flag NONE sets it apart.
 */
package com.kk.planet.im.message;

import io.rong.imlib.MessageTag;

/**
 * A signal between the two sides of a call (time-outs, in-call text, gifts): neither stored nor
 * counted by the IM client and not shown in the chat.
 */
@MessageTag(value = "newmeet:custom", flag = MessageTag.NONE)
public class CustomMessage extends BaseCustomMessage {

    public CustomMessage(String domain, String subType, String body) {
        super(domain, subType, body);
    }
}
