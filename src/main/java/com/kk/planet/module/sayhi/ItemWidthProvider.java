/*
 * Lazy initializer for the grid item width: 20% of screen height on tall screens, otherwise 36% of
 * screen width, truncated, so a screen 1080 px wide gives 388.
 */
package com.kk.planet.module.sayhi;

import kotlin.jvm.functions.Function0;

final class ItemWidthProvider implements Function0<Integer> {
    public static final ItemWidthProvider INSTANCE = new ItemWidthProvider();

    public final int invokeInt() {
      double res;
      if (ScreenMetrics.isTallScreen()) {
        res = ScreenMetrics.getScreenHeight() * 0.2;
      } else {
        res = ScreenMetrics.getScreenWidth(SayHiUtilsKt.getAppContext()) * 0.36;
      }
      return (int)res;
    }

    @Override
    public Integer invoke() {
        return invokeInt();
    }
}
