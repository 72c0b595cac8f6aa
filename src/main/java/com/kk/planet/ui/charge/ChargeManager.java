/*
 * Tracks a one-time new-user charge offer: per-user flags, a deadline and coin-show counters live
 * in PrefsStore under keys that end with the current user id, so each account keeps its own state.
 * ChargeConfig is loaded on demand and held weakly. fetchProduct requests the offer list for scene
 * NEWCHARGE on an IO thread and puts the first entry into a LiveData on the main thread.
 * fetchSkuDetails then adds the store price and posts the same object again. One shared instance
 * holds that LiveData and the fetching flag.
 */
package com.kk.planet.ui.charge;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.SkuDetails;
import com.kk.planet.config.ChargeConfig;
import com.kk.planet.network.BillingManager;
import com.kk.planet.network.NoOpObserver;
import com.kk.planet.network.RetrofitClient;
import com.kk.planet.network.model.ApiResponse;
import com.kk.planet.network.model.ChargeProduct;
import com.kk.planet.network.user.UserApi;
import com.kk.planet.network.user.UserSession;
import com.kk.planet.prefs.PrefsStore;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

public class ChargeManager {

    /**
     * Held weakly so the loaded config can be collected when nothing else uses it; getConfig then
     * loads it again.
     */
    private static WeakReference<ChargeConfig> configRef;

    /**
     * Once set, it stops fetchProduct from sending another request; it stays null after a failed
     * or empty response, so the next call retries.
     */
    private MutableLiveData<ChargeProduct> productLiveData = new MutableLiveData<>();

    private ChargeManager() {

    }

    /**
     * Writes only when no deadline is stored for this user, so the first one saved is never moved
     * by later calls.
     */
    private void saveDeadline(long timeInMills) {
        if (!PrefsStore.containsKey("kp_knubd_" + UserSession.getUserId())) {
            PrefsStore.putLongPref("kp_knubd_" + UserSession.getUserId(), timeInMills);
        }
    }

    public static void setFreeVipAvailable(boolean freeVipAvailable) {
        PrefsStore.putBooleanPref("kp_knubfva_" + UserSession.getUserId(), freeVipAvailable);
    }

    /**
     * An absent key reads as 0, so a user counts as new until markNewUser stores 1.
     */
    public static boolean isNewUser() {
        return PrefsStore.getIntPref("kp_knuds_" + UserSession.getUserId(), 0) == 0;
    }

    /**
     * Stores 0, which makes isShown false; isShown reads an absent key as 1, so the offer counts
     * as showable until this runs.
     */
    public static void resetShown() {
        PrefsStore.putIntPref("kp_knubs_" + UserSession.getUserId(), 0);
    }

    private long computeDeadline() {
        long interval = getIntervalMillis();
        saveDeadline(System.currentTimeMillis() + interval);
        return interval;
    }

    public static final class CoinStats {

        public static long getCoinTime() {
            return PrefsStore.getLongPref("kp_knudstoal" + UserSession.getUserId(), 0L);
        }

        public static void setCoinCount(int count) {
            PrefsStore.putIntPref("kp_knudscoal_" + UserSession.getUserId(), count);
        }

        public static int getCoinCount() {
            return PrefsStore.getIntPref("kp_knudscoal_" + UserSession.getUserId(), 0);
        }

        public static void markCoinTime() {
            PrefsStore.putLongPref("kp_knudstoal" + UserSession.getUserId(), System.currentTimeMillis());
        }
    }

    /**
     * Blocks overlapping requests; onNext and onError both clear it.
     */
    private boolean fetching = false;

    private static class Holder {
        public static final ChargeManager INSTANCE = new ChargeManager();
    }

    public static ChargeManager getInstance() {
        return Holder.INSTANCE;
    }

    public static ChargeConfig getConfig() {
        ChargeConfig config = configRef != null ? configRef.get() : null;
        if (config == null) {
            config = ChargeConfig.load();
            configRef = new WeakReference<>(config);
        }
        return config;
    }

    /**
     * Multiplying by 60L makes the arithmetic long. Example: intervalMinutes 30 gives 30 × 60 ×
     * 1000 = 1,800,000 ms.
     */
    public static long getIntervalMillis() {
        return getConfig().intervalMinutes * 60L * 1000L;
    }

    public static boolean isShown() {
        return PrefsStore.getIntPref("kp_knubs_" + UserSession.getUserId(), 1) == 1;
    }

    public static boolean isEnabled() {
        return getConfig().enabled;
    }

    public static boolean isFreeVisible() {
        return PrefsStore.getBooleanPref("kp_knubfva_" + UserSession.getUserId(), false);
    }

    public static void markNewUser() {
        PrefsStore.putIntPref("kp_knuds_" + UserSession.getUserId(), 1);
    }

    /**
     * Asks the billing client for the product id as an in-app SKU. On response code 0, the
     * matching SKU's price text, micros and currency are written into the product already held,
     * and setValue runs again so observers see it priced; any other code or no match leaves it
     * unpriced.
     */
    private void fetchSkuDetails() {
        if (productLiveData.getValue() != null) {
            ChargeProduct product = productLiveData.getValue();
            BillingManager.getInstance().querySkuDetails("inapp", Collections.singletonList(product.productId), (billingResult, list) -> {
                if (billingResult.getResponseCode() == 0) {
                    for (SkuDetails skuDetails : list) {
                        if (TextUtils.equals(product.productId, skuDetails.getSku())) {
                            product.skuPrice = skuDetails.getPrice();
                            product.skuPriceMicros = skuDetails.getPriceAmountMicros();
                            product.skuCurrency = skuDetails.getPriceCurrencyCode();
                            productLiveData.setValue(product);
                            break;
                        }
                    }
                }
            });
        }
    }

    public LiveData<ChargeProduct> getProduct() {
        fetchProduct();
        return productLiveData;
    }

    /**
     * The default argument is evaluated before the read, so computeDeadline runs on every call but
     * stores now plus the interval only the first time, and the read returns that stored value.
     * Example: with a 30-minute interval and nothing stored, the result is the current time plus
     * 1,800,000 ms, and later calls return that same value.
     */
    public long getDeadline() {
        return PrefsStore.getLongPref("kp_knubd_" + UserSession.getUserId(),
                computeDeadline() + System.currentTimeMillis());
    }

    /**
     * Only the first product of a successful, non-empty response is used; the currency sent is the
     * one stored in PrefsStore.
     */
    public void fetchProduct() {
        if (productLiveData.getValue() == null && !fetching) {
            fetching = true;
            RetrofitClient.create(UserApi.class)
                    .getCurrencyByScene("NEWCHARGE", PrefsStore.getCurrency())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new NoOpObserver<ApiResponse<List<ChargeProduct>>>() {
                        @Override
                        public void onNext(ApiResponse<List<ChargeProduct>> apiResponse) {
                            super.onNext(apiResponse);
                            fetching = false;
                            if (apiResponse != null && apiResponse.isSuccess()) {
                                if (apiResponse.data != null && !apiResponse.data.isEmpty()) {
                                    productLiveData.setValue(apiResponse.data.get(0));
                                    fetchSkuDetails();
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            fetching = false;
                        }
                    });
        }
    }
}
