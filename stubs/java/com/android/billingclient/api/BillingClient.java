// Stand-in for Google Play Billing's client (com.android.billingclient): the store answers unpaid.
// It connects at once, knows no products, holds no purchases, and a launched purchase ends
// USER_CANCELED. Only a test's own call to setTestPurchase makes the store sell that one product.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int ERROR = 6;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    private static Purchase testPurchase;
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** For tests only: the next launch for this purchase's product answers OK with it. */
    public static void setTestPurchase(Purchase purchase) {
        testPurchase = purchase;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
    }

    public void endConnection() {
        ready = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> list = new ArrayList<>();
        Purchase p = testPurchase;
        if (p != null && params.skus.contains(p.getSkus().get(0))) {
            list.add(new SkuDetails(p.getSkus().get(0), params.type));
        }
        post(() -> responseListener.onSkuDetailsResponse(new BillingResult(ready ? BillingResponseCode.OK
                : BillingResponseCode.SERVICE_DISCONNECTED), list));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        Purchase p = testPurchase;
        boolean paid = p != null && p.getSkus().contains(params.skuDetails.getSku());
        if (paid) {
            testPurchase = null;
        }
        post(() -> listener.onPurchasesUpdated(new BillingResult(paid ? BillingResponseCode.OK
                : BillingResponseCode.USER_CANCELED), paid ? Collections.singletonList(p) : null));
        return new BillingResult(BillingResponseCode.OK);
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
