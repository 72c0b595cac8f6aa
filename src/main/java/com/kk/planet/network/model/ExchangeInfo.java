/*
 * Gson fills the offer id, the host's user id and the foreground flag by key; missing keys leave
 * null or false.
 */
package com.kk.planet.network.model;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of kk/chat/exchange: the host an exchange offer connects to.
 */
public class ExchangeInfo {
    @SerializedName("exchangeId")
    public String exchangeId;
    @SerializedName("userId")
    public String userId;
    @SerializedName("foreground")
    public boolean foreground;
}
