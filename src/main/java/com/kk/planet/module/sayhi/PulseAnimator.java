/*
 * Starts an endless pulse on a view: both scales go 1, 1.1, 1, 0.95, 1 in even 300 ms steps over
 * 1200 ms, repeating forever. The animator is already running on return, so the caller must cancel
 * it.
 */
package com.kk.planet.module.sayhi;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

public final class PulseAnimator {

  public static final ObjectAnimator startPulse(View view) {
    final PropertyValuesHolder animatorScaleX = PropertyValuesHolder.ofFloat(View.SCALE_X,
        1f, 1.1f, 1f, 0.95f, 1f);
    final PropertyValuesHolder animatorScaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y,
        1f, 1.1f, 1f, 0.95f, 1f);
    ObjectAnimator scaleAnim = ObjectAnimator.ofPropertyValuesHolder(view,
        animatorScaleX, animatorScaleY);
    scaleAnim.setDuration(1200);
    scaleAnim.setRepeatCount(-1);
    scaleAnim.start();
    return scaleAnim;
  }
}
