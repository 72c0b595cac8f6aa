/*
 * Decides whether an IM message is a host's call invitation. A custom message is judged by its
 * domain and subtype, and a text message by an exact match against a fixed list of lines.
 */
package com.kk.planet.im.manager;

import com.kk.planet.MeetPlanetApp;
import com.kk.planet.im.message.BaseCustomMessage;
import com.kkplanet.chat.R;

import java.util.Arrays;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

/**
 * A host's invitation to call: a missed call from the host (SEDUCE 7002) or one of the call-me
 * lines (R.array.txt_callme).
 */
public final class CallMeMessageChecker {

    private CallMeMessageChecker() {
    }

    public static boolean isCallMeContent(MessageContent content) {
        if (content instanceof BaseCustomMessage) {
            BaseCustomMessage custom = (BaseCustomMessage) content;
            return "SEDUCE".equals(custom.mDomain) && "7002".equals(custom.mSubType);
        }
        // The array is read from resources on every call and compared with equals, so a text
        // counts only if it equals one entry exactly; the same line with an extra space does not.
        return content instanceof TextMessage && Arrays.asList(MeetPlanetApp.getAppContext().getResources()
                .getStringArray(R.array.txt_callme)).contains(((TextMessage) content).getContent());
    }

    /** A received call-me message. */
    public static boolean isCallMeMessage(Message message) {
        // Null and sent messages are never call-me messages, whatever their content.
        return message != null && message.getMessageDirection() == Message.MessageDirection.RECEIVE
                && isCallMeContent(message.getContent());
    }
}
