/*
 * Adds no behaviour to SimpleDraweeView. Its three constructors let it be created in code or
 * inflated from a layout, with or without a default style.
 */
package com.kk.planet.ui.home.match;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * One of the two rotating avatars of the match guide; GuideView sets its images.
 */
public class GuideAvatarView extends SimpleDraweeView {
    public GuideAvatarView(Context context) {
        super(context);
    }

    public GuideAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GuideAvatarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
