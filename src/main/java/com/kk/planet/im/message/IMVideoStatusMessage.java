/*
 * duration is in seconds, so a 90-second call is stored as 90.
 */
package com.kk.planet.im.message;

/**
 * Body of a call record (VIDEO_CHAT 3012/3014): how long the call lasted, in seconds.
 */
public class IMVideoStatusMessage {
    public long duration;

    public IMVideoStatusMessage(long duration) {
        this.duration = duration;
    }
}
