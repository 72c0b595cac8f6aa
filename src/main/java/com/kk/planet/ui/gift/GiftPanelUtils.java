package com.kk.planet.ui.gift;

import com.kk.planet.analytics.PageTrackerKt;
import com.kk.planet.network.model.GiftList;

import java.util.HashMap;
import java.util.List;

/**
 * Holds the gift list of kk/gift/list for the signed-in user (dropped by clear() on sign-out) and
 * counts gift-button clicks per conversation or call (reset() when one opens).
 */
public final class GiftPanelUtils {
    private static List<GiftList.Gift> gifts;
    private static int clickCount;

    static List<GiftList.Gift> getGifts() {
        return gifts;
    }

    static void setGifts(List<GiftList.Gift> list) {
        gifts = list;
    }

    public static void reportGiftClick() {
        clickCount++;
        HashMap<String, String> params = new HashMap<>();
        params.put("kp_k_count", String.valueOf(clickCount));
        PageTrackerKt.trackClick("gift_btn_kp", params);
    }

    public static void reset() {
        clickCount = 0;
    }

    public static void clear() {
        gifts = null;
        clickCount = 0;
    }
}
