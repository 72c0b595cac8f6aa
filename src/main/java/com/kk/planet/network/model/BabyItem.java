/*
 * Plain public fields that Gson fills by key; being Serializable lets an Intent extra carry a
 * whole host from one screen to the next.
 */
package com.kk.planet.network.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A host in a list (kk/baby/list, kk/user/chatBabys); passed between screens as an extra.
 */
public class BabyItem implements Serializable {
    @SerializedName("userId")
    public String userId;
    @SerializedName("babyId")
    public String babyId;
    @SerializedName("name")
    public String name;
    /**
     * "nickname" and "nickName" are separate JSON keys, and each fills its own field.
     */
    @SerializedName("nickname")
    public String nickname;
    @SerializedName("nickName")
    public String nickName;
    /** Comma-separated picture URLs. */
    @SerializedName("avatar")
    public String avatar;
    /**
     * Age arrives as text here, unlike the int age of BabyDetailInfo.
     */
    @SerializedName("age")
    public String age;
    @SerializedName("country")
    public String country;
    @SerializedName("location")
    public String location;
    /** "online", "busy" or "offline". */
    @SerializedName("status")
    public String status;
}
