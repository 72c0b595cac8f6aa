/*
 * Stand-in for the Facebook SDK (facebook-login), with only the members the app calls: it
 * connects to nothing. See login.LoginManager for the sign-in answer.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static void setApplicationId(String id) {
    }

    public static void sdkInitialize(Context context) {
    }
}
