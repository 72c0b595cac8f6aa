/*
 * Typed static accessors over one private SharedPreferences file, opened lazily on first use from
 * the application context. Generic get and put methods take any key and default, while named
 * helpers fix the keys for goods fetch data, currency, a refresh time and per-name counters. Every
 * write goes through apply, so the in-memory value changes at once and saving to disk happens in
 * the background.
 */
package com.kk.planet.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.kk.planet.MeetPlanetApp;

public class PrefsStore {
    private static SharedPreferences sharedPrefs;

    private static SharedPreferences getPrefs() {
        // Double-checked: the class lock is taken only while the file is not yet open, and the
        // inner check stops a second waiting thread from opening it again.
        if (sharedPrefs == null) {
            synchronized (PrefsStore.class) {
                if (sharedPrefs == null) {
                    sharedPrefs = MeetPlanetApp.getAppContext().getSharedPreferences(
                            "kp_nm_pref_configs", Context.MODE_PRIVATE);
                }
            }
        }
        return sharedPrefs;
    }

    public static long getGoodsFetchTime() {
        return getLongPref("kp_goods_fetch_time", 0L);
    }

    public static void setGoodsFetchTime(long fetchTime) {
        putLongPref("kp_goods_fetch_time", fetchTime);
    }

    public static String getStringPref(String key, String def) {
        return getPrefs().getString(key, def);
    }

    public static void putStringPref(String key, String value) {
        getPrefs().edit().putString(key, value).apply();
    }

    public static boolean containsKey(String key) {
        return getPrefs().contains(key);
    }

    public static boolean getBooleanPref(String key, boolean def) {
        return getPrefs().getBoolean(key, def);
    }

    public static void putBooleanPref(String key, boolean value) {
        getPrefs().edit().putBoolean(key, value).apply();
    }

    public static int getIntPref(String key, int def) {
        return getPrefs().getInt(key, def);
    }

    public static void putIntPref(String key, int value) {
        getPrefs().edit().putInt(key, value).apply();
    }

    public static void setGoodsFetchList(String value) {
        getPrefs().edit().putString("kp_gf_li", value).apply();
    }

    public static String getCurrency() {
        // Returns an empty string when no currency has been saved.
        return getStringPref("kp_k_gp_currency", "");
    }

    public static long getLastRefreshTime() {
        return getLongPref("kp_k_baby_last_refresh_time", 0);
    }

    public static long getLongPref(String key, long def) {
        return getPrefs().getLong(key, def);
    }

    public static void setLastRefreshTime(long value) {
        putLongPref("kp_k_baby_last_refresh_time", value);
    }

    public static void putLongPref(String key, long value) {
        getPrefs().edit().putLong(key, value).apply();
    }

    /**
     * An unset counter reads as 1, not 0.
     */
    public static long getKepcpCount(String name) {
        return getLongPref("kp_kepcp_" + name, 1);
    }

    public static void setKepcpCount(String name, long value) {
        putLongPref("kp_kepcp_" + name, value);
    }

    /**
     * For an unset name the first call reads 1 and stores 2.
     */
    public static void incrementKepcpCount(String name) {
        setKepcpCount(name, getKepcpCount(name) + 1);
    }
}
