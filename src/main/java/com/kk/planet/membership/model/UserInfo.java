/*
 * Gson model of the membership response, plus a local cached flag and a helper that reads the
 * current user's new-user flag.
 */
package com.kk.planet.membership.model;

import com.google.gson.annotations.SerializedName;
import com.kk.planet.membership.MembershipManager;

public class UserInfo {
  // 是否是新用户
  @SerializedName("newer")
  public boolean newer;
  /**
   * The JSON key is a Java keyword, so it maps to the field doubled.
   */
  @SerializedName("double")
  public boolean doubled;

  @SerializedName("paid")
  public boolean paid;
  // 是否来自本地缓存
  public boolean cached;

  public UserInfo() {
    this.newer = false;
    this.doubled = false;
    this.paid = false;
    cached = false;
  }

  // 判断是否是新用户
  public static boolean isNewerUser() {
    UserInfo userInfo = MembershipManager.getInstance().getUserInfo();
    return userInfo != null && userInfo.newer;
  }

}
