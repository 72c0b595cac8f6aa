/*
 * Thin wrappers that name analytics events and pass them to AnalyticsManager, plus getUserLevel,
 * which buckets the current user by VIP status and level. Page events get a prefix on the page
 * name: kp_show_ for shows and kp_click_ for clicks.
 */
@file:JvmName("PageTrackerKt")

package com.kk.planet.analytics

import com.kk.planet.network.model.CommonConfig
import com.kk.planet.network.user.UserSession
import com.kk.planet.utils.CommonConfigUtil

/**
 * Without a common config the limit is 30. A level equal to the limit does not count as above
 * it. VIP users get "1" above the limit and "2" otherwise; other users get "5" or "6".
 */
fun getUserLevel(): String {
    var levelLimit = 30
    var configs: CommonConfig? = CommonConfigUtil.getCommonConfig()
    if (configs != null) {
        levelLimit = configs.levelLimit
    } else {
        configs = CommonConfig()
        configs.levelLimit = levelLimit
    }

    // Example: with a config limit of 20, a non-VIP user at level 25 gets "5" and a VIP user at
    // level 20 gets "2".
    if (UserSession.isVip()) {

        if (UserSession.getLevel() > levelLimit) {
            return "1"
        } else {
            return "2"
        }
    } else {
        if (UserSession.getLevel() > levelLimit) {
            return "5"
        } else {
            return "6"
        }
    }
}

fun trackShow(page: String) {
    // Sends null data, which the default provider treats like an empty map.
    AnalyticsManager.trackEvent("kp_show_$page", null)
}

/**
 * JvmOverloads gives Java callers a one-argument trackClick that sends null params.
 */
@JvmOverloads
fun trackClick(page: String, paramsMap: Map<String, String>? = null) {
    AnalyticsManager.trackEvent("kp_click_$page", paramsMap)
}

fun trackEvent(key: String, paramsMap: Map<String, String>?) {
    AnalyticsManager.trackEvent(key, paramsMap)
}

fun trackShowWithParams(page: String, paramsMap: Map<String, String>?) {
    AnalyticsManager.trackEvent("kp_show_$page", paramsMap)
}

/**
 * Sends the same kp_show_ event as trackShowWithParams.
 */
fun trackPageView(page: String, paramsMap: Map<String, String>?) {
    trackShowWithParams(page, paramsMap)
}
