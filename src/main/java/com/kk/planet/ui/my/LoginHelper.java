package com.kk.planet.ui.my;

import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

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
import com.kk.planet.network.service.PayService;
import com.kk.planet.prefs.PrefsStore;
import com.kk.planet.ui.UserInfoManager;
import com.kk.planet.ui.guide.MEContainerPlanetActivity;
import com.kkplanet.chat.R;

import java.util.Collections;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Buys a coin pack or a VIP plan. The user picks Google Pay or Paytm: Google Pay buys through the
 * store and has the server verify the purchase (kk/pay/google, kk/pay/google/subscribe for a plan),
 * which credits it; Paytm creates a web-pay order and opens its page. Each step is told to the
 * caller's LoginCallback.
 */
public final class LoginHelper {

    public interface LoginCallback {
        void onSuccess();

        default void onFailed(int code) {
        }

        /** The pay chooser shows. */
        default void onStart() {
        }

        default void onGooglePaySelected() {
        }

        default void onPaytmSelected() {
        }

        /** The chosen way to pay starts. */
        default void onPayClick() {
        }

        default void onCancel() {
        }

        /** Paid later: a pending store purchase or an open web-pay order. */
        default void onPending() {
        }

        /** The chooser closed. */
        default void onDismiss() {
        }

        /** The purchase ended, whatever its outcome. */
        default void onComplete() {
        }
    }

    private LoginHelper() {
    }

    public static void startPay(FragmentActivity activity, ChargeProduct product, LoginCallback callback) {
        if (activity == null || activity.isFinishing() || product == null) {
            callback.onFailed(-1);
            return;
        }
        callback.onStart();
        String[] ways = {activity.getString(R.string.pay_google), activity.getString(R.string.pay_paytm)};
        new AlertDialog.Builder(activity).setItems(ways, (dialog, which) -> {
            if (which == 0) {
                callback.onGooglePaySelected();
                callback.onPayClick();
                payWithGoogle(activity, product, callback);
            } else {
                callback.onPaytmSelected();
                callback.onPayClick();
                payWithPaytm(activity, product, callback);
            }
        }).setOnCancelListener(dialog -> callback.onCancel()).setOnDismissListener(dialog -> callback.onDismiss()).show();
    }

    private static void payWithGoogle(FragmentActivity activity, ChargeProduct product, LoginCallback callback) {
        String type = product.isSubscription() ? BillingClient.SkuType.SUBS : BillingClient.SkuType.INAPP;
        BillingManager billing = BillingManager.getInstance();
        billing.querySkuDetails(type, Collections.singletonList(product.productId), (result, details) -> {
            if (details == null || details.isEmpty()) {
                // The store does not sell this product.
                finish(callback, result.getResponseCode() == BillingClient.BillingResponseCode.OK
                        ? BillingClient.BillingResponseCode.ITEM_UNAVAILABLE : result.getResponseCode());
                return;
            }
            billing.launchPurchase(activity, details.get(0), (purchaseResult, purchases) -> {
                int code = purchaseResult.getResponseCode();
                if (code == BillingClient.BillingResponseCode.USER_CANCELED) {
                    callback.onCancel();
                    callback.onComplete();
                } else if (code != BillingClient.BillingResponseCode.OK || purchases == null || purchases.isEmpty()) {
                    finish(callback, code);
                } else if (purchases.get(0).getPurchaseState() == Purchase.PurchaseState.PENDING) {
                    callback.onPending();
                    callback.onComplete();
                } else {
                    verify(product, purchases.get(0), callback);
                }
            });
        });
    }

    /** The server checks the store's signed record and credits the coins or VIP days. */
    private static void verify(ChargeProduct product, Purchase purchase, LoginCallback callback) {
        PayService api = RetrofitClient.create(PayService.class);
        String appsflyerId = AppsFlyerHelper.getAppsFlyerUid();
        String adId = RetrofitClient.getAndroidId(MeetPlanetApp.getAppContext());
        Call<ApiResponse<Object>> call = product.isSubscription()
                ? api.subscribeGoogle(purchase.getSignature(), purchase.getOriginalJson(), appsflyerId, adId, adId)
                : api.submitGooglePay(purchase.getSignature(), purchase.getOriginalJson(), appsflyerId, adId);
        call.enqueue(new Callback<ApiResponse<Object>>() {
            @Override
            public void onResponse(Call<ApiResponse<Object>> c, Response<ApiResponse<Object>> response) {
                ApiResponse<Object> body = response.body();
                if (body == null || !body.isSuccess()) {
                    finish(callback, body == null ? response.code() : body.code);
                    return;
                }
                UserInfoManager.obtain().fetchUserInfoDefault();
                MembershipManager.getInstance().refreshUserInfo();
                EventBusHelper.post(Integer.valueOf(4));
                callback.onSuccess();
                callback.onComplete();
            }

            @Override
            public void onFailure(Call<ApiResponse<Object>> c, Throwable t) {
                finish(callback, -1);
            }
        });
    }

    /** A web-pay order stays open until it is paid on its page. */
    private static void payWithPaytm(FragmentActivity activity, ChargeProduct product, LoginCallback callback) {
        RetrofitClient.create(PayService.class).createPayssionOrder(product.productId, PrefsStore.getCurrency(),
                AppsFlyerHelper.getAppsFlyerUid(), RetrofitClient.getAndroidId(activity)).enqueue(new Callback<ApiResponse<PayOrder>>() {
            @Override
            public void onResponse(Call<ApiResponse<PayOrder>> c, Response<ApiResponse<PayOrder>> response) {
                ApiResponse<PayOrder> body = response.body();
                if (body == null || !body.isSuccess() || body.data == null || activity.isFinishing()) {
                    finish(callback, body == null ? response.code() : body.code);
                    return;
                }
                Bundle args = new Bundle();
                args.putString("url", body.data.payUrl);
                args.putString("page_title", activity.getString(R.string.pay_paytm));
                MEContainerPlanetActivity.start(activity, WebFragment.class, args);
                callback.onPending();
                callback.onComplete();
            }

            @Override
            public void onFailure(Call<ApiResponse<PayOrder>> c, Throwable t) {
                finish(callback, -1);
            }
        });
    }

    private static void finish(LoginCallback callback, int code) {
        callback.onFailed(code);
        callback.onComplete();
    }
}
