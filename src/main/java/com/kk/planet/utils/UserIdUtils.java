/*
 * Forwards to UserSession.getUserId and returns its value unchanged.
 */
package com.kk.planet.utils;

import android.content.Context;

import com.kk.planet.network.user.UserSession;

public final class UserIdUtils {

    private UserIdUtils() {
    }

    /** The signed-in user's id, or "" before sign-in. */
    public static String getUserId(Context context) {
        return UserSession.getUserId();
    }
}
