/*
 * Static helpers for the say-hi dialog: grid sizes and spacing, the recommendation endpoint, JSON
 * parsing, the shared HTTP client and analytics events. Item width and height are computed once,
 * on first use, by the provider objects, and cached for the life of the process.
 */
package com.kk.planet.module.sayhi;

import android.content.Context;
import android.graphics.Rect;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.kk.planet.MeetPlanetApp;
import com.kk.planet.analytics.PageTrackerKt;
import com.kk.planet.network.RetrofitClient;

import okhttp3.OkHttpClient;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class SayHiUtilsKt {
  /**
   * Kotlin's lazy is synchronized by default, so concurrent first reads compute the value only
   * once.
   */
  private static final Lazy itemWidthLazy = LazyKt.lazy(ItemWidthProvider.INSTANCE);
  private static final Lazy itemHeightLazy = LazyKt.lazy(ItemHeightProvider.INSTANCE);

  public static final <R> R parseJson(String jsonString, Class<R> clzz) {
    return new Gson().fromJson(jsonString, clzz);
  }

  /** The system property kk.sayhi.url points it elsewhere (e.g. at the local server). */
  public static final String getRecommendUrl() {
    return System.getProperty("kk.sayhi.url", "https://live.sayhi.example/api/user/recList");
  }

  public static final void applyItemOffsets(Rect outRect, int position, int spacing) {
    // Odd positions (the right column) get half the spacing on the left, and even positions get it
    // on the right; with spacing 8, position 3 gets left = 4 and, being below 4, bottom = 8.
    if (position % getSpanCount() != 0) {
      outRect.left = spacing / 2;
    } else {
      outRect.right = spacing / 2;
    }
    // With two columns, positions 0 to 3 make up the first two rows.
    if (position < 4) {
      outRect.bottom = spacing;
    }
  }

  public static final void applyItemSize(ViewGroup.LayoutParams layoutParams) {
    layoutParams.width = getItemWidth();
    layoutParams.height = getItemHeight();
  }

  public static final int getItemWidth() {
    // The Lazy is untyped, hence the cast through Number.
    return ((Number) itemWidthLazy.getValue()).intValue();
  }

  public static final int getItemHeight() {
    return ((Number)itemHeightLazy.getValue()).intValue();
  }

  public static final Context getAppContext() {
    return MeetPlanetApp.Companion.getInstance();
  }

  public static final int getSpanCount() {
    return 2;
  }

  public static final int getPlaceholderRes() {
    return com.kkplanet.chat.R.drawable.meet_baby_placeholder;
  }
  /**
   * The app's OkHttp client, with its signing and decrypting interceptors.
   */
  public static final OkHttpClient getRequestClient() {
    RetrofitClient requestClient = RetrofitClient.getDefault();
    return requestClient.getOkHttpClient();
  }

  public static final void reportCancel() {
    PageTrackerKt.trackEvent("kp_sayhi_cancel", null);
  }

  public static final void reportClick() {
    PageTrackerKt.trackEvent("kp_sayhi_click", null);
  }

  public static final void reportShow() {
    PageTrackerKt.trackEvent("kp_sayhi_show", null);
  }
}
