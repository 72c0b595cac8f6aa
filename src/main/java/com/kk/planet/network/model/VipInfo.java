/*
 * Gson fills the store product and order ids, the expiry time and the auto-renew flag; missing
 * keys leave expireTime 0 and autoRenewing false.
 */
package com.kk.planet.network.model;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of kk/pay/google/subscription/current: the user's current store subscription.
 */
public class VipInfo {
    @SerializedName("productId")
    public String productId;
    @SerializedName("orderId")
    public String orderId;
    @SerializedName("expireTime")
    public long expireTime;
    @SerializedName("autoRenewing")
    public boolean autoRenewing;
}
