package com.kk.planet.utils;

import android.util.Log;

/**
 * Thin wrappers over android.util.Log: d and debug log at debug level, log at info, error at
 * error. String.valueOf writes a null message as the text null.
 */
public final class AppLogger {

    private AppLogger() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void log(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg, Throwable t) {
        Log.e(tag, String.valueOf(msg), t);
    }
}
