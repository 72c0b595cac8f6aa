/*
 * Formats epoch milliseconds with the given pattern in the default locale and time zone, building
 * a new SimpleDateFormat for each call because SimpleDateFormat isn't thread-safe.
 */
package com.kk.planet.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateUtils {

    private DateUtils() {
    }

    public static String formatDate(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }
}
