/*
 * Builds the pulse but doesn't start it; the caller starts it and must cancel it, since an
 * INFINITE repeat never ends by itself.
 */
package com.kk.planet.utils;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;

import com.kk.planet.ui.widget.RoundCornerCardView;

public final class CardAnimator {

    private CardAnimator() {
    }

    /** An endless gentle pulse (scale 1 to 1.06 and back, once a second) for the card. */
    public static Animator createAnimator(RoundCornerCardView card) {
        // Both properties share the same keyframes, so the card scales evenly around its pivot and
        // peaks halfway through each second.
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(card,
                PropertyValuesHolder.ofFloat("scaleX", 1f, 1.06f, 1f),
                PropertyValuesHolder.ofFloat("scaleY", 1f, 1.06f, 1f));
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        return animator;
    }
}
