/*
 * Each method wraps overridePendingTransition, so it must run right after startActivity or finish
 * to affect that change. The first id animates the entering activity, the second the leaving one,
 * and 0 means no animation.
 */
package com.kk.planet.utils;

import android.app.Activity;

/**
 * Page transitions, played with the system's own animations.
 */
public final class AnimUtils {

    private AnimUtils() {
    }

    public static void playPush(Activity activity) {
        activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    public static void playPresent(Activity activity) {
        activity.overridePendingTransition(android.R.anim.fade_in, 0);
    }

    public static void playSwitch(Activity activity) {
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public static void playNoAnimation(Activity activity) {
        activity.overridePendingTransition(0, 0);
    }
}
