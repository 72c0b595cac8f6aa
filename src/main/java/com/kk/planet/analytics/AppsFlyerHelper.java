/*
 * Wraps the AppsFlyer SDK: init configures and starts tracking once, and trackEvent then reports
 * events tagged with version and user fields; events sent before init are dropped without any
 * error.
 */
package com.kk.planet.analytics;

import com.appsflyer.AppsFlyerLib;
import com.kk.planet.MeetPlanetApp;
import com.kk.planet.network.user.UserSession;
import com.kk.planet.utils.AppConfigs;
import com.kk.planet.utils.AppLogger;
import com.kk.planet.utils.UserIdUtils;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerHelper {
    private static boolean initialized;

    /**
     * The caller's map is changed in place by the three kp_k_ puts, which overwrite any values it
     * already held under those keys; a null map is replaced by a new one.
     */
    public static void trackEvent(final String key, Map<String, Object> data) {
        if (initialized) {
            if (data == null) {
                data = new HashMap<>();
            }
            data.put("kp_k_vn", "1.0.3");
            data.put("kp_k_vc", 1044);
            data.put("kp_k_us", UserSession.getUserId());
            AppsFlyerLib.getInstance().trackEvent(MeetPlanetApp.getAppContext(), key, data);
            AppLogger.d("AppsFlyerHelper", "report af event, key: " + key + ", data: " + data);
        }
    }

    public static void init() {
        if (!initialized) {
            // Set before the setup steps so a repeat call skips the whole block.
            initialized = true;
            AppsFlyerLib instance = AppsFlyerLib.getInstance();
            instance.setDebugLog(false);
            instance.setCustomerUserId(UserIdUtils.getUserId(MeetPlanetApp.getAppContext()));
            instance.setCollectIMEI(false);
            instance.init(AppConfigs.getAppsFlyerKey(), null, MeetPlanetApp.getAppContext());
            instance.startTracking(MeetPlanetApp.getApp());
        }
    }

    public static String getAppsFlyerUid() {
        return AppsFlyerLib.getInstance().getAppsFlyerUID(MeetPlanetApp.getAppContext());
    }
}
