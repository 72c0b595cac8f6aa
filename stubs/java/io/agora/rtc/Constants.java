// Stand-in for the Agora RTC SDK (io.agora.rtc): the served AAR's native engine does not load here.
// Reasons given to onUserOffline.
package io.agora.rtc;

public final class Constants {
    public static final int USER_OFFLINE_QUIT = 0;
    public static final int USER_OFFLINE_DROPPED = 1;

    private Constants() {
    }
}
