/*
 * avatarUrl can only be read through getAvatarUrl; userId and nickname are public fields.
 */
package com.kk.planet.module.sayhi.data.model;

/**
 * A user offered by the say-hi dialog.
 */
public class RecommendedUser {
    public String userId;
    public String nickname;
    private String avatarUrl;

    public String getAvatarUrl() {
        return avatarUrl;
    }
}
