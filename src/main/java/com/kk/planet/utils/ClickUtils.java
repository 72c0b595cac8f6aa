/*
 * One static timestamp throttles clicks across every caller, measured with elapsedRealtime so
 * changes to the wall clock don't matter.
 */
package com.kk.planet.utils;

import android.os.SystemClock;

public final class ClickUtils {

    private static final long MIN_INTERVAL_MS = 500;
    private static long lastClickTime;

    private ClickUtils() {
    }

    /** True for a click within 500 ms of the last accepted one; such a click is ignored. */
    public static boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        long delta = now - lastClickTime;
        // Ignored clicks don't move the timestamp: clicks at 1000, 1300 and 1600 ms are accepted,
        // ignored and accepted.
        if (lastClickTime != 0 && delta >= 0 && delta < MIN_INTERVAL_MS) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
