/*
 * The payload Data holds the join time; needsPayment reads code 2001 (NO_COINS), the answer when
 * the user has too few coins.
 */
package com.kk.planet.network.model;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of kk/chat/accept.
 */
public class CallAcceptResponse extends ApiResponse<CallAcceptResponse.Data> {

    public static class Data {
        @SerializedName("joinTime")
        public long joinTime;
    }

    public boolean needsPayment() {
        return code == NO_COINS;
    }
}
