/*
 * Wraps ConnectivityManager's active network; getActiveNetwork is package-private and also feeds
 * BaseInfoHelper.getNetworkType.
 */
package com.kk.planet.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtils {

    private NetworkUtils() {
    }

    static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when the service is missing or there is no active network.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // A network that is still connecting counts as unavailable.
        return info != null && info.isConnected();
    }
}
