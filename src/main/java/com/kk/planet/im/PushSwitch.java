/*
 * Two process-wide flags that any thread may set. isEnabled is true when either flag is set; for
 * example, setPushEnabled(false) with setInCall(true) still reads true.
 */
package com.kk.planet.im;

/**
 * While a call is being set up or rung, IM pushes stay off: PlanetPushMessageReceiver lets no push
 * become a notification while isEnabled() is true.
 */
public final class PushSwitch {
    /**
     * Both flags are volatile, so a write on one thread is seen by the next read on another
     * thread.
     */
    private static volatile boolean pushEnabled;
    private static volatile boolean inCall;

    private PushSwitch() {
    }

    public static void setPushEnabled(boolean enabled) {
        pushEnabled = enabled;
    }

    public static void setInCall(boolean call) {
        inCall = call;
    }

    public static boolean isEnabled() {
        return pushEnabled || inCall;
    }
}
