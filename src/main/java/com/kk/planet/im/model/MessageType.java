/*
 * The strings are the stored values, so a constant can be renamed freely, but changing a string
 * leaves rows stored under the old one unmatched.
 */
package com.kk.planet.im.model;

/**
 * Kinds of locally stored messages; type is the value kept in MessageEntity.type, from which
 * ChatManager.createMessage rebuilds the message body.
 */
public enum MessageType {
    TEXT("text"),
    SEDUCE_TEXT("seduce_text"),
    SEDUCE_VIDEO_END("seduce_video_end"),
    SEDUCE_CALL_CANCEL("seduce_call_cancel"),
    SEDUCE_CALL_REJECT("seduce_call_reject"),
    SEDUCE_VIDEO("seduce_video"),
    SEDUCE_AUDIO("seduce_audio"),
    SEDUCE_IMAGE("seduce_image");

    public final String type;

    MessageType(String type) {
        this.type = type;
    }
}
