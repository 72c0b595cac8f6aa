// Stand-in for Google Play Billing's Purchase (see BillingClient): the store's signed purchase
// record. Only tests create one (BillingClient.setTestPurchase).
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;

public class Purchase {
    public static final class PurchaseState {
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    private final String originalJson;
    private final String signature;
    private final JSONObject json;

    public Purchase(String originalJson, String signature) throws JSONException {
        this.originalJson = originalJson;
        this.signature = signature;
        this.json = new JSONObject(originalJson);
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public ArrayList<String> getSkus() {
        return new ArrayList<>(Collections.singletonList(json.optString("productId")));
    }

    /** The record's purchaseState 4 is pending, anything else purchased. */
    public int getPurchaseState() {
        return json.optInt("purchaseState") == 4 ? PurchaseState.PENDING : PurchaseState.PURCHASED;
    }
}
