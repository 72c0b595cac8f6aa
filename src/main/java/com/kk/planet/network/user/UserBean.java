/*
 * Gson model of a user account, as returned by the user endpoints and stored as JSON by
 * UserSession. @SerializedName ties each field to its JSON key, so Java names can change without
 * touching the JSON; facebook reads the key fb. authKey and rongCloudTk are the only fields with
 * setters, which lets UserSession carry the session tokens over to a new bean.
 */
package com.kk.planet.network.user;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class UserBean {

    /**
     * Gson assigns these fields by reflection, so the code never writes them.
     */
    @SuppressWarnings("CanBeFinal")
    @SerializedName("avatar")
    private String avatar;

    @SuppressWarnings("CanBeFinal")
    @SerializedName("authKey")
    private String authKey;

    @SuppressWarnings("CanBeFinal")
    @SerializedName("nickName")
    private String nickName;

    @SuppressWarnings("CanBeFinal")
    @SerializedName("password")
    private String password;

    @SuppressWarnings("CanBeFinal")
    @SerializedName("status")
    private String status;
    /**
     * 融云的token
     */

    @SuppressWarnings("CanBeFinal")
    @SerializedName("rongCloudTk")
    private String rongCloudTk;
    @SuppressWarnings("CanBeFinal")
    @SerializedName("userId")
    private String userId;

    @SuppressWarnings("CanBeFinal")
    @SerializedName("lang")
    private String lang;

    @SuppressWarnings("CanBeFinal")
    @SerializedName("country")
    private String country;

    @SuppressWarnings("CanBeFinal")
    @SerializedName("vip")
    private boolean vip;
    /**
     * google 账号
     */

    @SuppressWarnings("CanBeFinal")
    @SerializedName("google")
    private String google;
    /**
     * facebook 账号
     */

    @SuppressWarnings("CanBeFinal")
    @SerializedName("fb")
    private String facebook;

    /**
     * Compared by isBabyUser with the exact uppercase values BABY and FAKE.
     */
    @SerializedName("userType")
    private String userType;

    /**
     * UserSession.saveUser overwrites this with 1 for baby users and 0 otherwise before storing.
     */
    @SerializedName("sex")
    public int sex;

    @SerializedName("level")
    public int level;

    /**
     * A no-argument constructor lets Gson create instances through it.
     */
    public UserBean() {
    }

    public void setRongCloudTk(String rongCloudTk) {
        this.rongCloudTk = rongCloudTk;
    }

    public String getRongCloudTk() {
        return rongCloudTk;
    }

    public String getAuthKey() {
        return authKey;
    }

    public void setAuthKey(String authKey) {
        this.authKey = authKey;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getCountry() {
        return country;
    }

    public String getFacebook() {
        return facebook;
    }

    public String getGoogle() {
        return google;
    }

    public String getNickName() {
        return nickName;
    }

    public String getPassword() {
        return password;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * TextUtils.equals is null-safe, so a missing userType gives false.
     */
    public boolean isBabyUser() {
        return TextUtils.equals(userType, "BABY") || TextUtils.equals(userType, "FAKE");
    }

    @Override
    public String toString() {
        // The label reads ResultBean; sex, level and rongCloudTk are left out of the text.
        return "ResultBean{" +
                "userId='" + userId + '\'' +
                ", nickName='" + nickName + '\'' +
                ", password='" + password + '\'' +
                ", avatar='" + avatar + '\'' +
                ", lang='" + lang + '\'' +
                ", country='" + country + '\'' +
                ", vip=" + vip +
                ", authKey='" + authKey + '\'' +
                ", status='" + status + '\'' +
                ", google='" + google + '\'' +
                ", facebook='" + facebook + '\'' +
                ", userType='" + userType + '\'' +
                '}';
    }
}
