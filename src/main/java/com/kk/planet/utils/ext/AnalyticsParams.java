/*
 * Starts analytics parameter maps; a new map per call lets each event add its own fields without
 * touching others, and the user type is read at call time.
 */
package com.kk.planet.utils.ext;

import com.kk.planet.analytics.PageTrackerKt;

import java.util.HashMap;

public final class AnalyticsParams {

    private AnalyticsParams() {
    }

    /** A fresh, mutable event-parameter map that already holds the user type. */
    public static HashMap<String, String> newParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("kp_user_type", PageTrackerKt.getUserLevel());
        return params;
    }
}
