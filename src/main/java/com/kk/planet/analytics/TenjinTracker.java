package com.kk.planet.analytics;

import com.kk.planet.MeetPlanetApp;
import com.kk.planet.utils.AppConfigs;
import com.tenjin.android.TenjinSDK;

import kotlin.jvm.internal.Intrinsics;

public final class TenjinTracker {
    private static TenjinTracker instance;
    private TenjinSDK sdk;
    public static final Companion Companion = new Companion();

    /**
     * The tracker connects as soon as it is built. Each init call builds and connects a new
     * tracker and replaces the previous instance.
     */
    public TenjinTracker() {
        TenjinSDK sdk = TenjinSDK.getInstance(MeetPlanetApp.Companion.getAppContext(), AppConfigs.getTenjinKey());
        this.sdk = sdk;
        this.sdk.connect();
    }

    public static final TenjinTracker peekInstance() {
        return instance;
    }

    public static final void setInstance(TenjinTracker tenjinTracker) {
        instance = tenjinTracker;
    }

    public static final TenjinTracker getInstance() {
        return Companion.getInstance();
    }

    public final void trackEvent(String key) {
        this.sdk.eventWithName(key);
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Must run before getInstance. Unlike getInstance, peekInstance returns null instead of
         * throwing.
         */
        public final void init() {
            setInstance(new TenjinTracker());
        }

        public final TenjinTracker getInstance() {
            TenjinTracker instance = TenjinTracker.peekInstance();
            TenjinTracker tracker;
            if (instance != null) {
                tracker = instance;
            } else {
                // Reached only when init has not run. This call then never returns a tracker and
                // ends in an exception.
                Intrinsics.throwUninitializedPropertyAccessException("instance");
                throw null;
            }
            return tracker;
        }
    }
}
