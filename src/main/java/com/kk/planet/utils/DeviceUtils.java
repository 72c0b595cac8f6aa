/*
 * Checks whether the keyguard is showing, through the application context; a missing
 * KeyguardManager counts as unlocked.
 */
package com.kk.planet.utils;

import android.app.KeyguardManager;
import android.content.Context;

import com.kk.planet.MeetPlanetApp;

public final class DeviceUtils {

    private DeviceUtils() {
    }

    public static boolean isScreenLocked() {
        KeyguardManager km = (KeyguardManager) MeetPlanetApp.getAppContext().getSystemService(Context.KEYGUARD_SERVICE);
        return km != null && km.isKeyguardLocked();
    }
}
