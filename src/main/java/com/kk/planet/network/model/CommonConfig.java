package com.kk.planet.network.model;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of kk/config/common: coin limits and call prices.
 */
public class CommonConfig {
    /** Coins a user needs to accept a match. */
    @SerializedName("minBalance")
    public int minBalance;

    /** Balance below which a paid user is offered the repurchase deal. */
    @SerializedName("threshold")
    public int threshold;

    /** Balance below which scripted "missed call" messages are shown. */
    @SerializedName("callBalanceLimit")
    public int callBalanceLimit;

    /** Coins per call minute. */
    @SerializedName("rate")
    public int rate;

    /** Price per minute shown on a host's profile. */
    @SerializedName("cost")
    public int cost;

    /** Balance that splits the analytics user levels. */
    @SerializedName("levelLimit")
    public int levelLimit;
}
