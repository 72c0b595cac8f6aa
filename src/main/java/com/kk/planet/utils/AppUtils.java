/*
 * Supplies the fixed IM key and the installed versionCode; the versionCode is read through
 * MeetPlanetApp's application context, so callers need no context of their own.
 */
package com.kk.planet.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.kk.planet.MeetPlanetApp;

public final class AppUtils {

    /** IM app key; the local IM replacement accepts any non-empty key. */
    private static final String IM_APP_KEY = "kkplanet-im";

    private AppUtils() {
    }

    public static String getAppKey() {
        return IM_APP_KEY;
    }

    /** The versionCode of the installed package, 0 when it can't be read. */
    public static int getVersionCode() {
        Context context = MeetPlanetApp.getAppContext();
        try {
            // Asks the PackageManager about this app's own package, with no extra flags.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
