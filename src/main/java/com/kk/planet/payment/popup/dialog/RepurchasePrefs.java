/*
 * Per-user preference flags, a show counter and a last-show time for the repurchase dialog, plus
 * access to its remote config and product fetch. Every key gets the current user id appended, so
 * each account keeps its own values, and reads default to 0 when nothing is stored.
 */
package com.kk.planet.payment.popup.dialog;

import androidx.lifecycle.LiveData;

import com.kk.planet.config.RepurchaseConfig;
import com.kk.planet.network.NetworkBoundResource;
import com.kk.planet.network.Resource;
import com.kk.planet.network.model.ChargeProduct;
import com.kk.planet.network.user.UserApi;
import com.kk.planet.network.user.UserSession;
import com.kk.planet.prefs.PrefsStore;

import java.util.List;

/**
 * 二次充值弹窗的本地配置存储与读取。
 */
public class RepurchasePrefs {

    /**
     * The same base with a different user id is a different key, so switching accounts starts from
     * the defaults.
     */
    private static String buildKey(String base) {
        return base + UserSession.getUserId();
    }

    public static boolean isFirstShowPending() {
        // True until markFirstShown stores 1; any stored value other than 0 also reads as shown.
        return PrefsStore.getIntPref(buildKey("kp_koursoncdc"), 0) == 0;
    }

    public static boolean isPurchaseDone() {
        return PrefsStore.getIntPref(buildKey("kp_koursoas"), 0) == 1;
    }

    public static void markPurchaseDone() {
        PrefsStore.putIntPref(buildKey("kp_koursoas"), 1);

    }

    public static void markFirstShown() {
        PrefsStore.putIntPref(buildKey("kp_koursoncdc"), 1);
    }

    public static void setRepurchaseCount(int count) {
        PrefsStore.putIntPref(buildKey("kp_koudscoas"), count);
    }

    public static void recordShowTime() {
        PrefsStore.putLongPref(buildKey("kp_koudstoas"), System.currentTimeMillis());
    }


    public static long getLastShownTime() {
        return PrefsStore.getLongPref(buildKey("kp_koudstoas"), 0L);
    }

    public static int getRepurchaseCount() {
        return PrefsStore.getIntPref(buildKey("kp_koudscoas"), 0);
    }

    public static RepurchaseConfig getConfig() {
        return RepurchaseConfig.load();
    }

    public static boolean isConfigEnabled() {
        return getConfig().enabled;
    }

    /**
     * Requests the products of the GETONEFREE scene in the currency stored in preferences.
     */
    public static LiveData<Resource<List<ChargeProduct>>> fetchOneFreeProduct() {
        return NetworkBoundResource.create(UserApi.class, s -> s.getCurrencyByScene("GETONEFREE", PrefsStore.getCurrency()));
    }
}
