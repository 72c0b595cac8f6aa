/*
 * Keeps two static values for the whole process: the gift list last loaded from the server and a
 * click counter. loadGifts serves the held list at once, or fetches the list and holds it; clear
 * drops both values, so the next load fetches again. sendGift runs the send request off the main
 * thread, and reportGiftClick counts and reports each click.
 */
package com.kk.planet.ui.gift;

import com.kk.planet.analytics.PageTrackerKt;
import com.kk.planet.network.NoOpObserver;
import com.kk.planet.network.RetrofitClient;
import com.kk.planet.network.model.ApiResponse;
import com.kk.planet.network.model.GiftList;
import com.kk.planet.network.model.SendGiftResult;
import com.kk.planet.network.service.GiftService;

import java.util.HashMap;
import java.util.List;
import java.util.function.Consumer;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Call;
import retrofit2.Response;

/**
 * The gift list and gift sending of the call's gift box and the conversation's gift panel: holds the
 * list of kk/gift/list for the signed-in user (dropped by clear() on sign-out), sends a gift with
 * kk/gift/send, and counts gift-button clicks per conversation or call (reset() when one opens).
 */
public final class GiftPanelUtils {
    private static List<GiftList.Gift> gifts;
    private static int clickCount;

    /** Hands the gift list to show, from the held list or else from the server. */
    public static void loadGifts(Consumer<List<GiftList.Gift>> show) {
        // A held list is handed over synchronously, inside the caller's own call.
        if (gifts != null) {
            show.accept(gifts);
            return;
        }
        RetrofitClient.create(GiftService.class).getGiftList().enqueue(new retrofit2.Callback<GiftList>() {
            @Override
            public void onResponse(Call<GiftList> call, Response<GiftList> response) {
                GiftList body = response.body();
                // Only a successful answer with data is held. A failed request or a refused answer
                // leaves the list null and never calls show, so the next load tries again.
                if (body != null && body.isSuccess() && body.data != null) {
                    gifts = body.data;
                    show.accept(body.data);
                }
            }

            @Override
            public void onFailure(Call<GiftList> call, Throwable t) {
            }
        });
    }

    /** The server takes the gift's price from the balance; its answer reaches the observer on the main thread. */
    public static void sendGift(int code, String toUserId, String from, NoOpObserver<ApiResponse<SendGiftResult>> observer) {
        RetrofitClient.create(GiftService.class).sendGift(code, toUserId, from)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    public static void reportGiftClick() {
        // The counter keeps rising until reset: the third click since a reset reports a count of
        // 3.
        clickCount++;
        HashMap<String, String> params = new HashMap<>();
        params.put("kp_k_count", String.valueOf(clickCount));
        PageTrackerKt.trackClick("gift_btn_kp", params);
    }

    public static void reset() {
        // reset keeps the held list; only clear drops it.
        clickCount = 0;
    }

    public static void clear() {
        gifts = null;
        clickCount = 0;
    }
}
