package com.kk.planet.analytics;

import com.kk.planet.network.config.CommonConfig;
import com.kk.planet.network.user.UserSession;
import com.kk.planet.utils.CommonConfigUtil;

import java.util.Map;

public final class PageTrackerKt {

    static {
        new PageTrackerKt();
    }

    private PageTrackerKt() {
    }

    /**
     * Without a common config the limit is 30. A level equal to the limit does not count as above
     * it. VIP users get "1" above the limit and "2" otherwise; other users get "5" or "6".
     */
    public static final String getUserLevel() {
        int levelLimit = 30;
        CommonConfig configs = CommonConfigUtil.getCommonConfig();
        if (configs != null) {
            levelLimit = configs.levelLimit;
        } else {
            configs = new CommonConfig();
            configs.levelLimit = levelLimit;
        }

        if (UserSession.isVip()) {

            if (UserSession.getLevel() > levelLimit) {
                return "1";
            } else {
                return "2";
            }
        } else {
            if (UserSession.getLevel() > levelLimit) {
                return "5";
            } else {
                return "6";
            }
        }
    }

    public static final void trackShow(String page) {
        // Sends null data, which the default provider treats like an empty map.
        AnalyticsManager.trackEvent("kp_show_" + page, null);
    }

    public static void trackClick(String page, Map params, int mask, Object handler) {
        // When bit 2 of mask is set, params is dropped and the event is sent without data.
        if ((mask & 2) != 0) {
            params = null;
        }
        trackClick(page, params);
    }

    public static final void trackClick(String page, Map<String, String> paramsMap) {
        AnalyticsManager.trackEvent("kp_click_" + page, paramsMap);
    }

    public static final void trackEvent(String key, Map<String, String> paramsMap) {
        AnalyticsManager.trackEvent(key, paramsMap);
    }

    public static final void trackShowWithParams(String page, Map<String, String> paramsMap) {
        AnalyticsManager.trackEvent("kp_show_" + page, paramsMap);
    }

}
