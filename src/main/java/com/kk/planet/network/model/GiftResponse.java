/*
 * Holds only the nested GiftSendError type and no fields of its own; Gson fills GiftSendError's
 * code, name and icon by key.
 */
package com.kk.planet.network.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gift sending as the call screen sees it.
 */
public class GiftResponse {

    /** The gift of a send attempt: its code, name and icon. */
    public static class GiftSendError {
        @SerializedName("code")
        public int code;
        @SerializedName("name")
        public String name;
        @SerializedName("icon")
        public String icon;
    }
}
