/*
 * Static getters that query the system services, the locale or UserSession afresh on every call;
 * nothing is cached.
 */
package com.kk.planet.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.kk.planet.network.user.UserSession;

import java.util.Locale;

/**
 * Device, locale and session values sent with every request.
 */
public final class BaseInfoHelper {

    private BaseInfoHelper() {
    }

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /** Country code: the SIM's, else the locale's, upper case. */
    public static String getLc(Context context) {
        TelephonyManager tm = telephony(context);
        // A missing TelephonyManager or SIM leaves country empty; a SIM gives a lower-case code
        // such as "us".
        String country = tm == null ? null : tm.getSimCountryIso();
        if (TextUtils.isEmpty(country)) {
            // Falls back to the default locale's country, which may itself be empty; for example,
            // no SIM and locale en_GB gives "GB".
            country = Locale.getDefault().getCountry();
        }
        // Locale.US keeps the upper-casing independent of the device language.
        return country.toUpperCase(Locale.US);
    }

    public static String getToken(Context context) {
        return UserSession.getAuthKey();
    }

    /** For example "en_US". */
    public static String getLocale(Context context) {
        // Takes the first locale of the resource configuration, so the result follows the app's
        // resources rather than Locale.getDefault.
        return context.getResources().getConfiguration().getLocales().get(0).toString();
    }

    /** "wifi", "mobile", another transport name in lower case, or "none". */
    public static String getNetworkType(Context context) {
        NetworkInfo info = NetworkUtils.getActiveNetwork(context);
        // A network that exists but is still connecting counts as "none".
        if (info == null || !info.isConnected()) {
            return "none";
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "wifi";
            case ConnectivityManager.TYPE_MOBILE:
                return "mobile";
            default:
                // For example, an Ethernet link, whose type name is "ETHERNET", gives "ethernet".
                return info.getTypeName().toLowerCase(Locale.US);
        }
    }

    /** Network operator name, or "" when there is none. */
    public static String getOperator(Context context) {
        TelephonyManager tm = telephony(context);
        String name = tm == null ? null : tm.getNetworkOperatorName();
        return name == null ? "" : name;
    }
}
