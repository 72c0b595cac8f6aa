/*
 * Static front that forwards device-id, app-id and event calls to one shared AnalyticsProvider.
 * setProvider must run before any other call here, or the null provider makes those calls throw
 * NullPointerException.
 */
package com.kk.planet.analytics;

import android.content.Context;

import com.kk.planet.MeetPlanetApp;

import java.util.Map;

public final class AnalyticsManager {
    private static AnalyticsProvider provider;

    public static Context getContext() {
        return MeetPlanetApp.getAppContext();
    }

    public static String getAppId(Context context) {
        return provider.getAppId(context);
    }

    public static void setProvider(AnalyticsProvider value) {
        provider = value;
    }

    /**
     * Events always go out with the application context, whatever context callers hold.
     */
    public static void trackEvent(String key, Map<String, String> data) {
        provider.trackEvent(getContext(), key, data);
    }

    public static String getDeviceId(Context context) {
        return provider.getDeviceId(context);
    }
}
