/*
 * Gson fills balance and vipTime, and vipTime starts at -1, so an answer without it reads as never
 * VIP. getVipTime and getExpireTime return the same value.
 */
package com.kk.planet.network.model;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of kk/user/coinLeft: the coin balance and the VIP expiry time (ms, -1 when never VIP).
 */
public class BalanceResult {
    @SerializedName("balance")
    private long balance;

    @SerializedName("vipTime")
    private long vipTime = -1;

    public long getBalance() {
        return balance;
    }

    public int getRemain() {
        return (int) balance;
    }

    /**
     * Widens the int into the long balance, which getBalance then returns.
     */
    public void setCoins(int coins) {
        this.balance = coins;
    }

    public long getVipTime() {
        return vipTime;
    }

    public long getExpireTime() {
        return vipTime;
    }
}
