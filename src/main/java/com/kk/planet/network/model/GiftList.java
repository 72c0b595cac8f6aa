/*
 * The payload under data is the gift list itself. Each Gift carries its own numeric code, separate
 * from the answer's code in BaseResponse, plus a name, an icon and a coin price.
 */
package com.kk.planet.network.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Answer of kk/gift/list: the gifts a user can send.
 */
public class GiftList extends ApiResponse<List<GiftList.Gift>> {

    public static class Gift {
        @SerializedName("code")
        public int code;
        @SerializedName("name")
        public String name;
        @SerializedName("icon")
        public String icon;
        /** Price in coins. */
        @SerializedName("price")
        public int price;
    }
}
