/*
 * Custom view driven by one endless linear ValueAnimator of 2.4 seconds. Its value from 0 to 1 is
 * stored in progress, and each update invalidates the view. onDraw turns progress into three rings
 * spaced a third of a cycle apart. start does nothing if an animator is already running; stop
 * cancels and clears it, so the next start builds a new one. Detaching from the window stops the
 * animation.
 */
package com.kk.planet.ui.videochat;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * The ringing wave behind the peer's avatar: three rings grow from the centre and fade out, one
 * after another, from start() until stop().
 */
public class CallWaveView extends View {
    private static final int WAVES = 3;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private float progress;

    public CallWaveView(Context context) {
        this(context, null);
    }

    public CallWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
    }

    public void start() {
        if (animator != null) return;
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(2400);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(a -> {
            progress = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public void stop() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        progress = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A null animator marks the stopped state, so nothing is drawn after stop.
        if (animator == null) return;
        float max = Math.min(getWidth(), getHeight()) / 2f;
        for (int i = 0; i < WAVES; i++) {
            // Each ring is shifted by i/3 and wrapped; progress 0.8 puts the rings at 0.8, 0.133
            // and 0.467.
            float p = (progress + i / (float) WAVES) % 1f;
            // Alpha falls as the ring grows, from 120 at the centre to 0 at the edge; p 0.5 gives
            // 60.
            paint.setAlpha((int) (120 * (1 - p)));
            // The radius is p times half the shorter side, so every ring stays inside the view's
            // bounds.
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, max * p, paint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops before detaching so the animator no longer invalidates a view that has left the
        // window.
        stop();
        super.onDetachedFromWindow();
    }
}
