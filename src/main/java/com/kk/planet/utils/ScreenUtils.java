/*
 * Converts dp to pixels and reads the display size, from a given context or from MeetPlanetApp's
 * application context.
 */
package com.kk.planet.utils;

import android.content.Context;

import com.kk.planet.MeetPlanetApp;

public final class ScreenUtils {

    private ScreenUtils() {
    }

    public static int dp2px(Context context, float dp) {
        // Rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, which gives 5.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int dpToPx(Context context, int dp) {
        return dp2px(context, dp);
    }

    public static int dp(float dp) {
        return dp2px(MeetPlanetApp.getAppContext(), dp);
    }

    public static int dpToPx(int dp) {
        return dp(dp);
    }

    public static int getScreenWidth() {
        // Uses the display metrics of the application context.
        return MeetPlanetApp.getAppContext().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
