/*
 * Runs every purchase through startPay, which shows a two-item chooser and then follows one of two
 * paths. The store path queries the product, launches the purchase and hands a bought item to
 * verify. The web-pay path creates an order, opens its page and checks the order once the user
 * comes back. Both paths end in paid, finish or a pending result, and helper methods fan each
 * outcome out to all of the callback's names for it. An analytics map built once per purchase
 * travels along both paths and is sent only when the purchase is credited.
 */
package com.kk.planet.ui.my;

import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.kk.planet.MeetPlanetApp;
import com.kk.planet.analytics.AppsFlyerHelper;
import com.kk.planet.im.image.EventBusHelper;
import com.kk.planet.membership.MembershipManager;
import com.kk.planet.network.BillingManager;
import com.kk.planet.network.RetrofitClient;
import com.kk.planet.network.model.ApiResponse;
import com.kk.planet.network.model.ChargeProduct;
import com.kk.planet.network.model.PayOrder;
import com.kk.planet.network.model.PayssionOrder;
import com.kk.planet.network.model.VipInfo;
import com.kk.planet.network.service.PayService;
import com.kk.planet.prefs.PrefsStore;
import com.kk.planet.ui.UserInfoManager;
import com.kk.planet.ui.guide.MEContainerPlanetActivity;
import com.kkplanet.chat.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Buys a coin pack or a VIP plan. The user picks Google Pay or Paytm: Google Pay buys through the
 * store and has the server verify the purchase (kk/pay/google, kk/pay/google/subscribe for a plan),
 * which credits it; Paytm creates a web-pay order and opens its page, and when the page closes the
 * order's status tells whether it was paid. Each step is told to the caller's LoginCallback; every
 * entry point hands on to the one flow, the page and peer it names going to the purchase's analytics.
 */
public final class LoginHelper {

    /**
     * Each step of a purchase. The screens name the same step in their own words, so each step is
     * told under all of its names (see the helpers at the end).
     */
    public interface LoginCallback {
        /**
         * onSuccess is the only step an implementer must write; every other step defaults to doing
         * nothing.
         */
        void onSuccess();

        default void onLoginSuccess() {
        }

        default void onFailed(int code) {
        }

        default void onLoginFail() {
        }

        /** The pay chooser shows. */
        default void onStart() {
        }

        default void onTrackStart() {
        }

        default void onLoginStart() {
        }

        default void startPaymentFlow() {
        }

        default void onPayDialogShown() {
        }

        default void onGooglePaySelected() {
        }

        default void selectGpPay() {
        }

        default void onPaytmSelected() {
        }

        default void selectPaytm() {
        }

        /** The chosen way to pay starts. */
        default void onPayClick() {
        }

        default void trackPayment() {
        }

        default void onCancel() {
        }

        default void onLoginCancel() {
        }

        default void onPayCancelled() {
        }

        /** Paid later: a pending store purchase or an open web-pay order. */
        default void onPending() {
        }

        /** The chooser closed. */
        default void onDismiss() {
        }

        default void onPayDismissed() {
        }

        default void onPayDialogClosed() {
        }

        /** The purchase ended, whatever its outcome. */
        default void onComplete() {
        }

        default void onStop() {
        }

        default void onTrackStop() {
        }

        default void onFinish() {
        }
    }

    /** The VIP page's callback. */
    public abstract static class PayCallback implements LoginCallback {
    }

    private LoginHelper() {
    }

    /** A plan: vipInfo is the subscription the user has now. */
    public static void pay(FragmentActivity activity, ChargeProduct product, VipInfo vipInfo, String fromPage,
                           String babyId, PayCallback callback) {
        startPay(activity, product, fromPage, babyId, callback);
    }

    public static void pay(FragmentActivity activity, ChargeProduct product, String fromPage, String babyId,
                           PayCallback callback, boolean inApp) {
        startPay(activity, product, fromPage, babyId, callback);
    }

    public static void startPurchase(FragmentActivity activity, ChargeProduct product, String from, String babyId,
                                     LoginCallback callback) {
        startPay(activity, product, from, babyId, callback);
    }

    public static void launchLogin(FragmentActivity activity, ChargeProduct product, LoginCallback callback,
                                   boolean inApp) {
        startPay(activity, product, callback);
    }

    public static void startPay(FragmentActivity activity, ChargeProduct product, LoginCallback callback) {
        // With no page or peer given, the analytics entries for them are null.
        startPay(activity, product, null, null, callback);
    }

    public static void startPay(FragmentActivity activity, ChargeProduct product, String from, String babyId,
                                LoginCallback callback) {
        // A missing or finishing activity, or a missing product, fails at once with code -1, and
        // no chooser is shown.
        if (activity == null || activity.isFinishing() || product == null) {
            callback.onFailed(-1);
            callback.onLoginFail();
            return;
        }
        // The map keeps null values, so a purchase started without a page or peer still records
        // its product id.
        Map<String, Object> analytics = new HashMap<>();
        analytics.put("kp_k_from", from);
        analytics.put("kp_baby_id", babyId);
        analytics.put("kp_prod_id", product.productId);
        // All the start names fire in this order before the chooser appears.
        callback.onStart();
        callback.onTrackStart();
        callback.onLoginStart();
        callback.startPaymentFlow();
        callback.onPayDialogShown();
        // The order of this array makes which = 0 the store path; every other index takes the
        // web-pay path.
        String[] ways = {activity.getString(R.string.pay_google), activity.getString(R.string.pay_paytm)};
        new AlertDialog.Builder(activity).setItems(ways, (dialog, which) -> {
            if (which == 0) {
                callback.onGooglePaySelected();
                callback.selectGpPay();
            } else {
                callback.onPaytmSelected();
                callback.selectPaytm();
            }
            // The pay-click names fire after the chosen method's own names and before its first
            // request starts.
            callback.onPayClick();
            callback.trackPayment();
            if (which == 0) {
                payWithGoogle(activity, product, analytics, callback);
            } else {
                payWithPaytm(activity, product, analytics, callback);
            }
        }).setOnCancelListener(dialog -> cancel(callback)).setOnDismissListener(dialog -> {
            callback.onDismiss();
            callback.onPayDismissed();
            callback.onPayDialogClosed();
        }).show();
    }

    private static void payWithGoogle(FragmentActivity activity, ChargeProduct product, Map<String, Object> analytics,
                                      LoginCallback callback) {
        // A subscription product is looked up among subscriptions and any other product among
        // one-time items, so a product looked up under the wrong type finds no details.
        String type = product.isSubscription() ? BillingClient.SkuType.SUBS : BillingClient.SkuType.INAPP;
        BillingManager billing = BillingManager.getInstance();
        billing.querySkuDetails(type, Collections.singletonList(product.productId), (result, details) -> {
            // An OK query with no details becomes ITEM_UNAVAILABLE, while a failed query passes
            // its own code to onFailed.
            if (details == null || details.isEmpty()) {
                // The store does not sell this product.
                finish(callback, result.getResponseCode() == BillingClient.BillingResponseCode.OK
                        ? BillingClient.BillingResponseCode.ITEM_UNAVAILABLE : result.getResponseCode());
                return;
            }
            // Only the first matching product's details are bought.
            billing.launchPurchase(activity, details.get(0), (purchaseResult, purchases) -> {
                int code = purchaseResult.getResponseCode();
                // A cancel by the user gives the cancel names and then complete, but never
                // onFailed.
                if (code == BillingClient.BillingResponseCode.USER_CANCELED) {
                    cancel(callback);
                    complete(callback);
                } else if (code != BillingClient.BillingResponseCode.OK || purchases == null || purchases.isEmpty()) {
                    finish(callback, code);
                } else if (purchases.get(0).getPurchaseState() == Purchase.PurchaseState.PENDING) {
                    callback.onPending();
                    complete(callback);
                } else {
                    // Only the first purchase in the list is checked.
                    verify(product, purchases.get(0), analytics, callback);
                }
            });
        });
    }

    /** The server checks the store's signed record and credits the coins or VIP days. */
    private static void verify(ChargeProduct product, Purchase purchase, Map<String, Object> analytics,
                               LoginCallback callback) {
        PayService api = RetrofitClient.create(PayService.class);
        String appsflyerId = AppsFlyerHelper.getAppsFlyerUid();
        String adId = RetrofitClient.getAndroidId(MeetPlanetApp.getAppContext());
        // Subscriptions and one-time items go to separate endpoints, each given the purchase's
        // signature and order JSON.
        Call<ApiResponse<Object>> call = product.isSubscription()
                ? api.subscribeGoogle(purchase.getSignature(), purchase.getOriginalJson(), appsflyerId, adId, adId)
                : api.submitGooglePay(purchase.getSignature(), purchase.getOriginalJson(), appsflyerId, adId);
        call.enqueue(new Callback<ApiResponse<Object>>() {
            @Override
            public void onResponse(Call<ApiResponse<Object>> c, Response<ApiResponse<Object>> response) {
                ApiResponse<Object> body = response.body();
                if (body == null || !body.isSuccess()) {
                    // Without a body, the HTTP status is the failure code; a refusing body gives
                    // its own code, and a network error gives -1.
                    finish(callback, body == null ? response.code() : body.code);
                    return;
                }
                paid(analytics, callback);
            }

            @Override
            public void onFailure(Call<ApiResponse<Object>> c, Throwable t) {
                finish(callback, -1);
            }
        });
    }

    /**
     * A web-pay order stays open until it is paid on its page. When the page closes (the activity
     * that opened it shows again), the order's status decides: paid, or still pending.
     */
    private static void payWithPaytm(FragmentActivity activity, ChargeProduct product, Map<String, Object> analytics,
                                     LoginCallback callback) {
        PayService api = RetrofitClient.create(PayService.class);
        // The order is created for the product's id in the stored currency, and its answer carries
        // the order id and the pay page's address.
        api.createPayssionOrder(product.productId, PrefsStore.getCurrency(),
                AppsFlyerHelper.getAppsFlyerUid(), RetrofitClient.getAndroidId(activity)).enqueue(new Callback<ApiResponse<PayOrder>>() {
            @Override
            public void onResponse(Call<ApiResponse<PayOrder>> c, Response<ApiResponse<PayOrder>> response) {
                ApiResponse<PayOrder> body = response.body();
                // A finishing activity also ends the flow here, because both the order page and
                // the return check need a live activity.
                if (body == null || !body.isSuccess() || body.data == null || activity.isFinishing()) {
                    finish(callback, body == null ? response.code() : body.code);
                    return;
                }
                String orderId = body.data.orderId;
                // The observer is added before the page opens, so it sees the pause that opening
                // the page causes. Adding it to a resumed activity replays ON_RESUME at once, and
                // the left flag ignores that replay. The order is therefore checked only after the
                // user has left and come back.
                activity.getLifecycle().addObserver(new LifecycleEventObserver() {
                    private boolean left;

                    @Override
                    public void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
                        if (event == Lifecycle.Event.ON_PAUSE) {
                            left = true;
                        } else if (event == Lifecycle.Event.ON_RESUME && left) {
                            // The observer is removed at the first return, so each order is
                            // checked once.
                            owner.getLifecycle().removeObserver(this);
                            checkOrder(api, orderId, analytics, callback);
                        }
                    }
                });
                Bundle args = new Bundle();
                args.putString("url", body.data.payUrl);
                args.putString("page_title", activity.getString(R.string.pay_paytm));
                // The pay page opens in the container activity as a web page titled with the
                // web-pay label. No request code is passed, so no result comes back.
                MEContainerPlanetActivity.start(activity, WebFragment.class, args);
            }

            @Override
            public void onFailure(Call<ApiResponse<PayOrder>> c, Throwable t) {
                finish(callback, -1);
            }
        });
    }

    private static void checkOrder(PayService api, String orderId, Map<String, Object> analytics, LoginCallback callback) {
        api.getPayssionOrder(orderId).enqueue(new Callback<ApiResponse<PayssionOrder>>() {
            @Override
            public void onResponse(Call<ApiResponse<PayssionOrder>> c, Response<ApiResponse<PayssionOrder>> response) {
                ApiResponse<PayssionOrder> body = response.body();
                // A missing or refusing answer ends in failure, as in the other requests.
                if (body == null || !body.isSuccess() || body.data == null) {
                    finish(callback, body == null ? response.code() : body.code);
                } else if ("PAID".equals(body.data.status)) {
                    paid(analytics, callback);
                } else {
                    callback.onPending();
                    complete(callback);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<PayssionOrder>> c, Throwable t) {
                finish(callback, -1);
            }
        });
    }

    /** The server credited the purchase: balance, VIP time and paid status are fetched again. */
    private static void paid(Map<String, Object> analytics, LoginCallback callback) {
        UserInfoManager.obtain().fetchUserInfoDefault();
        MembershipManager.getInstance().refreshUserInfo();
        EventBusHelper.post(4);
        // The purchase event is sent only here, so failed, cancelled or pending purchases are
        // never tracked.
        AppsFlyerHelper.trackEvent("kp_purchase", analytics);
        callback.onSuccess();
        callback.onLoginSuccess();
        // complete follows success, so the caller's end hooks run after every outcome that reaches
        // paid, finish or a pending result.
        complete(callback);
    }

    /**
     * A failure always ends with complete, so onFailed is followed by the end names.
     */
    private static void finish(LoginCallback callback, int code) {
        callback.onFailed(code);
        callback.onLoginFail();
        complete(callback);
    }

    /**
     * cancel does not end the flow by itself: the store path adds complete, while a closed chooser
     * does not.
     */
    private static void cancel(LoginCallback callback) {
        callback.onCancel();
        callback.onLoginCancel();
        callback.onPayCancelled();
    }

    /**
     * The end names fire in this fixed order, once for each purchase that ends.
     */
    private static void complete(LoginCallback callback) {
        callback.onComplete();
        callback.onStop();
        callback.onTrackStop();
        callback.onFinish();
    }
}
