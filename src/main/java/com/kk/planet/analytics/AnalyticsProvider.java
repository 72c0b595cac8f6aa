/*
 * Contract for an analytics backend supplying device and app ids and logging named events.
 */
package com.kk.planet.analytics;

import android.content.Context;

import java.util.Map;

public interface AnalyticsProvider {

    String getDeviceId(Context context);

    void trackEvent(Context context, String key, Map<String, String> data);

    String getAppId(Context context);
}
