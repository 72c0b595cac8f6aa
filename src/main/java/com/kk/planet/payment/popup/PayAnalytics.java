/*
 * Forwards payment analytics to PageTrackerKt: trackEvent and trackButtonClick log clicks, the
 * latter under "btn_" plus the event, and trackPaySuccess logs an event under "kp_paysuccess_"
 * plus the event.
 */
package com.kk.planet.payment.popup;

import com.kk.planet.analytics.PageTrackerKt;

import java.util.Map;

public class PayAnalytics {

    public static void trackEvent(String key, Map<String, String> params) {
        PageTrackerKt.trackClick(key, params);
    }

    public static void trackButtonClick(String event, Map<String, String> params) {
        PageTrackerKt.trackClick("btn_" + event, params);
    }

    public static void trackPaySuccess(String event, Map<String, String> params) {
        String s = "kp_paysuccess_" + event;
        PageTrackerKt.trackEvent(s, params);
    }
}
