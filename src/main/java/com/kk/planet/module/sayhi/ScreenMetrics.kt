/*
 * Top-level helpers that read the display size from the WindowManager. isTallScreen is computed
 * once on first access, screenHeight is read again on every get, and getScreenWidth keeps its
 * first nonzero result in screenWidth.
 */
@file:JvmName("ScreenMetrics")

package com.kk.planet.module.sayhi

import android.content.Context
import android.util.DisplayMetrics
import android.view.WindowManager

/**
 * Zero means not yet measured, so a display that reports a width of 0 is measured again on every
 * call.
 */
private var screenWidth = 0

// True when the screen's height to width ratio is below 16:9
val isTallScreen: Boolean by lazy {
    val wm = SayHiUtilsKt.getAppContext()
        .getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val dm = DisplayMetrics()
    val display = wm.defaultDisplay
    display?.getMetrics(dm)
    // At 1200x1920 the ratio is 1.6 and the value is true; at 1080x2340 it is about 2.17 and
    // false. With no display, both counts stay 0, 0f/0 is NaN, and the comparison gives false.
    val rate = dm.heightPixels.toFloat() / dm.widthPixels
    rate < 16f / 9f
}

val screenHeight: Int
    get() {
        val wm = SayHiUtilsKt.getAppContext()
            .getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val size = wm.defaultDisplay
        return size.height
    }

fun getScreenWidth(context: Context): Int {
    if (screenWidth == 0) {
        val dm = DisplayMetrics()
        val wm =
            context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        wm.defaultDisplay.getMetrics(dm)
        screenWidth = dm.widthPixels
    }
    return screenWidth
}
