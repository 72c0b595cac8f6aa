/*
 * Public fields with no constructor: url is null and duration 0 until set.
 */
package com.kk.planet.im.message;

/**
 * Body of a voice message (SEDUCE 7004): the clip's URL and its length in seconds.
 */
public class IMVoiceMessage {
    public String url;
    public long duration;
}
