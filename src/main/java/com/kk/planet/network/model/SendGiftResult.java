/*
 * Gson fills the sent gift's code and the balance left; balance is a long, as in BalanceResult.
 */
package com.kk.planet.network.model;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of kk/gift/send: the gift sent and the balance left.
 */
public class SendGiftResult {
    @SerializedName("code")
    public int code;
    @SerializedName("balance")
    public long balance;
}
