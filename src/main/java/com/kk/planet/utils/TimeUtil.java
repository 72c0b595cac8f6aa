/*
 * Small helpers over the system clock and Calendar, all working in the default time zone.
 */
package com.kk.planet.utils;

import java.util.Calendar;
import java.util.Date;

public final class TimeUtil {

    private TimeUtil() {
    }

    /** True while the given expiry time (ms) lies in the future. */
    public static boolean isNotExpired(long expireMillis) {
        // An expiry equal to now counts as expired.
        return expireMillis > System.currentTimeMillis();
    }

    public static long getCurrentSeconds() {
        // Integer division drops the fraction: 1999 ms gives 1.
        return System.currentTimeMillis() / 1000L;
    }

    public static int getHourOfDay(Date date) {
        return field(date, Calendar.HOUR_OF_DAY);
    }

    public static int getMinute(Date date) {
        return field(date, Calendar.MINUTE);
    }

    private static int field(Date date, int field) {
        // A new Calendar for each call, in the default zone, so hours are local time.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(field);
    }
}
