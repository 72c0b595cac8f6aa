/*
 * Gson fills the currency and the pay-type names; a missing payTypes key leaves the list null, not
 * empty.
 */
package com.kk.planet.network.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Answer of kk/pay/config: the pay channels offered for a currency.
 */
public class PayConfig {
    @SerializedName("currency")
    public String currency;
    @SerializedName("payTypes")
    public List<String> payTypes;
}
