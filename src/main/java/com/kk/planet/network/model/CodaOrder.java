/*
 * Gson fills the order id and its status text as given; the status is plain text, not an enum.
 */
package com.kk.planet.network.model;

import com.google.gson.annotations.SerializedName;

/**
 * State of a web-pay order: PENDING until paid, then PAID.
 */
public class CodaOrder {
    @SerializedName("orderId")
    public String orderId;
    @SerializedName("status")
    public String status;
}
