package com.kk.planet.im;

/**
 * Chat side effects of the match screens.
 */
public final class ChatHelper {

    private ChatHelper() {
    }

    /** A host was accepted from a match: it may answer with a scripted message. */
    public static void notifyMatched(long babyId) {
        ImSeduceManager.sendMatchMsg(babyId);
    }
}
