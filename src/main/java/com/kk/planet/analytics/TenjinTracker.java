/*
 * Holds one process-wide Tenjin SDK connection: Companion.init builds a tracker, whose constructor
 * fetches and connects the SDK with the configured key, and stores it; getInstance then returns
 * that tracker for trackEvent calls.
 */
package com.kk.planet.analytics;

import com.kk.planet.MeetPlanetApp;
import com.kk.planet.utils.AppConfigs;
import com.tenjin.android.TenjinSDK;

import kotlin.UninitializedPropertyAccessException;

public final class TenjinTracker {
    private static TenjinTracker instance;
    private TenjinSDK sdk;
    public static final Companion Companion = new Companion();

    public TenjinTracker() {
        this.sdk = TenjinSDK.getInstance(MeetPlanetApp.Companion.getAppContext(), AppConfigs.getTenjinKey());
        this.sdk.connect();
    }

    public static final TenjinTracker peekInstance() {
        return instance;
    }

    public static final void setInstance(TenjinTracker tenjinTracker) {
        instance = tenjinTracker;
    }

    /**
     * Throws UninitializedPropertyAccessException rather than returning null when init has not
     * run; peekInstance gives the raw, possibly null, value.
     */
    public static final TenjinTracker getInstance() {
        return Companion.getInstance();
    }

    public final void trackEvent(String key) {
        this.sdk.eventWithName(key);
    }

    public static final class Companion {
        private Companion() {
        }

        public final void init() {
            // Each call connects a new tracker and replaces any earlier instance.
            setInstance(new TenjinTracker());
        }

        public final TenjinTracker getInstance() {
            TenjinTracker instance = TenjinTracker.peekInstance();
            if (instance == null) {
                // Reached only when init has not run.
                throw new UninitializedPropertyAccessException("lateinit property instance has not been initialized");
            }
            return instance;
        }
    }
}
