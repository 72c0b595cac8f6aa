/*
 * Gson fills these public fields from the profile JSON by their SerializedName keys. Keys missing
 * from the JSON leave Java defaults: null for text, maps and lists, 0 for numbers. Gifts arrive as
 * a list of nested GiftItem entries, each with its own count and icon URL.
 */
package com.kk.planet.network.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

/**
 * Answer of kk/baby/info: a host's profile.
 */
public class BabyDetailInfo {
    @SerializedName("name")
    public String name;
    @SerializedName("age")
    public int age;
    @SerializedName("level")
    public int level;
    @SerializedName("location")
    public String location;
    /** Profile text keyed by language code. */
    @SerializedName("descriptions")
    public Map<String, String> descriptions;
    /** Comma-separated picture URLs. */
    @SerializedName("avatar")
    public String avatar;
    @SerializedName("avatarUrls")
    public String avatarUrls;
    @SerializedName("video")
    public String video;
    @SerializedName("videoUrl")
    public String videoUrl;
    @SerializedName("gifts")
    public List<GiftItem> gifts;

    /** A gift the host received: its icon and how many. */
    public static class GiftItem {
        @SerializedName("count")
        public int count;
        @SerializedName("url")
        public String url;
    }
}
