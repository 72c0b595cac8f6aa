/*
 * Gson fills one offer by key; interval is kept as text, so it must be parsed before it can time
 * anything.
 */
package com.kk.planet.network.model;

import com.google.gson.annotations.SerializedName;

/**
 * One free-video offer of kk/user/fcvList, due after interval seconds.
 */
public class FreeVideoInfo {
    @SerializedName("id")
    public String id;
    @SerializedName("interval")
    public String interval;
    @SerializedName("userId")
    public String userId;
    @SerializedName("videoUrl")
    public String videoUrl;
}
