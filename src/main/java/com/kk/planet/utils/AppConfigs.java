/*
 * Each getter returns a fixed constant, so the values never change at run time and need no context
 * or initialisation.
 */
package com.kk.planet.utils;

/**
 * Keys of the analytics and attribution SDKs: plain placeholders (the analytics SDK refuses an
 * empty key), so those services accept no data from this build.
 */
public final class AppConfigs {

    private AppConfigs() {
    }

    public static String getAnalyticsKey() {
        return "KKPLANET_ANALYTICS_KEY";
    }

    public static String getAppsFlyerKey() {
        return "";
    }

    public static String getTenjinKey() {
        return "";
    }
}
