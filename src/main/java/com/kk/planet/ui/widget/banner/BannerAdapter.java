/*
 * Banner calls createView once for each page holder, and bindView each time a holder shows an
 * item.
 */
package com.kk.planet.ui.widget.banner;

import android.content.Context;
import android.view.View;

/**
 * Makes the page view of a Banner and fills it with one item.
 */
public interface BannerAdapter<T, V extends View> {
    V createView(Context context);

    void bindView(Context context, T item, V view);
}
