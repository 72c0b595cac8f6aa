/*
 * One static hook that starts the Tenjin tracker through its Kotlin companion; it belongs after
 * analytics set-up.
 */
package com.kk.planet.startup;

import com.kk.planet.analytics.TenjinTracker;

/**
 * Startup steps that follow the analytics set-up.
 */
public final class StartupHooks {

    private StartupHooks() {
    }

    /** Starts the Tenjin attribution tracker once analytics is ready. */
    public static void onAnalyticsInitialized() {
        TenjinTracker.Companion.init();
    }
}
