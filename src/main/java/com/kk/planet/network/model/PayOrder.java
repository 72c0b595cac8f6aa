/*
 * Gson fills the order id and the payment page's payUrl by key; both stay null when the answer
 * lacks them.
 */
package com.kk.planet.network.model;

import com.google.gson.annotations.SerializedName;

/**
 * A web-pay order (Coda, Payssion, MEP): its id and the page that takes the payment.
 */
public class PayOrder {
    @SerializedName("orderId")
    public String orderId;
    @SerializedName("payUrl")
    public String payUrl;
}
