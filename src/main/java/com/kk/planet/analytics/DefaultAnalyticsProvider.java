/*
 * Flurry-backed AnalyticsProvider. init configures and starts the Flurry agent, installs a new
 * instance as AnalyticsManager's provider and then signals the startup hooks. Events then go to
 * Flurry under the current session user, and the device id is made once from build properties and
 * kept in PrefsStore.
 */
package com.kk.planet.analytics;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryPerformance;
import com.kk.planet.network.user.UserSession;
import com.kk.planet.prefs.PrefsStore;
import com.kk.planet.startup.StartupHooks;
import com.kk.planet.utils.AppConfigs;

import java.util.Map;
import java.util.UUID;

public class DefaultAnalyticsProvider implements AnalyticsProvider {

    @Override
    public String getDeviceId(Context context) {
        // An id is generated only when the stored value is missing or empty, then saved, so later
        // calls and restarts return the same string.
        String uid = PrefsStore.getStringPref("kp_key_tk", "");
        if (TextUtils.isEmpty(uid)) {
            uid = generateDeviceId();
            PrefsStore.putStringPref("kp_key_tk", uid);
        }
        return uid;
    }

    @Override
    public void trackEvent(Context context, String key, Map<String, String> data) {
        // Set again on every event so Flurry attributes it to whichever user is logged in at that
        // moment.
        FlurryAgent.setUserId(UserSession.getUserId());
        // Null and empty maps both fall back to the parameterless logEvent overload.
        if (data != null && !data.isEmpty()) {
            FlurryAgent.logEvent(key, data);
        } else {
            FlurryAgent.logEvent(key);
        }
    }

    @Override
    public String getAppId(Context context) {
        return "kkplanet";
    }

    private static void trackKey(String key) {
    }

    public static void initKeyEvents() {
        trackKey("k_100001");
        trackKey("k_100002");
    }

    public static void init(Context context) {
        initKeyEvents();
        FlurryAgent.Builder config = new FlurryAgent.Builder();
        config.withLogEnabled(false);
        config.withCaptureUncaughtExceptions(true);
        config.withIncludeBackgroundSessionsInMetrics(true);
        config.withLogLevel(Log.VERBOSE);
        config.withSslPinningEnabled(false);
        config.withPerformanceMetrics(FlurryPerformance.ALL);
        config.build(context.getApplicationContext(), AppConfigs.getAnalyticsKey());
        // Registered after Flurry is built and before the startup hook, so anything that hook
        // triggers through AnalyticsManager already finds a provider.
        AnalyticsManager.setProvider(new DefaultAnalyticsProvider());
        StartupHooks.onAnalyticsInitialized();
    }

    // Builds a stable id from the lengths of the device's build properties and its serial
    private static String generateDeviceId() {
        String uid = "35";
        // Each digit is one property's length modulo 10, e.g. a BRAND of length 16 adds 6; the
        // finished string is the two-character prefix plus 13 digits.
        uid += (Build.BOARD.length() % 10);
        uid += (Build.BRAND.length() % 10);
        uid += (Build.CPU_ABI.length() % 10);
        uid += (Build.DEVICE.length() % 10);
        uid += (Build.DISPLAY.length() % 10);
        uid += (Build.HOST.length() % 10);
        uid += (Build.ID.length() % 10);
        uid += (Build.MANUFACTURER.length() % 10);
        uid += (Build.MODEL.length() % 10);
        uid += (Build.PRODUCT.length() % 10);
        uid += (Build.TAGS.length() % 10);
        uid += (Build.TYPE.length() % 10);
        uid += (Build.USER.length() % 10);
        String serial;
        try {
            serial = Build.class.getField("SERIAL").get(null).toString();
            // Both int hashes widen to longs for the two UUID halves; removing the dashes leaves
            // 32 hex characters.
            return new UUID(uid.hashCode(), serial.hashCode()).toString().replace("-", "");
        } catch (Exception e) {
            return new UUID(uid.hashCode(), -905839116).toString().replace("-", "");
        }
    }
}
