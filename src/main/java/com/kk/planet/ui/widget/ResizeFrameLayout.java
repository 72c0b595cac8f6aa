/*
 * Watches its own height changes to tell when the on-screen keyboard appears or goes away and
 * reports this to an optional listener. A drop in height larger than a dimension threshold counts
 * as the keyboard showing and sets a pending flag. A rise larger than the threshold counts as it
 * hiding and is reported only while that flag is set, pairing each hide with an earlier show.
 */
package com.kk.planet.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.kk.planet.utils.ScreenUtils;
import com.kkplanet.chat.R;

public class ResizeFrameLayout extends FrameLayout {
    /**
     * Set on a detected show and cleared on any detected hide, so a hide is reported at most once
     * per show.
     */
    private boolean softInputPending;
    /**
     * Both fields start at the screen height and nothing shown changes them, so the difference
     * used in onSizeChanged is 0.
     */
    private int initialHeight;
    private int baseHeight;
    private ResizeFrameLayout.SoftInputListener softInputListener;

    public ResizeFrameLayout(Context context) {
        super(context);
        this.init(context);
    }

    public ResizeFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }

    private void init(Context context) {
        this.initialHeight = ScreenUtils.getScreenHeight(context);
        this.baseHeight = ScreenUtils.getScreenHeight(context);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Smallest height change in pixels that counts as the keyboard moving.
        int threshold = this.getResources().getDimensionPixelSize(R.dimen.soft_input_hide_show_check);
        // With threshold 200, going from 1800 to 1000 fails this test (1200 < 1800), so
        // onKeyboardShown runs and a pending flag is set. Going back from 1000 to 1800 passes the
        // inner test (1600 > 1000), so onKeyboardHidden runs, but only if that flag was set.
        if (h + threshold >= oldh || oldh - h == Math.abs(this.initialHeight - this.baseHeight)) {
            // A rise of more than threshold pixels counts as a hide and clears the flag even with
            // no listener; smaller changes leave the flag as it is.
            if (h - threshold > oldh && h - oldh != Math.abs(this.initialHeight - this.baseHeight)) {
                ResizeFrameLayout.SoftInputListener listener = this.softInputListener;
                if (listener != null && this.softInputPending) {
                    listener.onKeyboardHidden();
                }

                this.softInputPending = false;
            }
        } else {
            ResizeFrameLayout.SoftInputListener listener = this.softInputListener;
            if (listener != null) {
                listener.onKeyboardShown();
            }

            this.softInputPending = true;
        }

        // Listener callbacks run before the base class's onSizeChanged.
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setOnSoftInputListener(ResizeFrameLayout.SoftInputListener listener) {
        this.softInputListener = listener;
    }

    public interface SoftInputListener {
        void onKeyboardShown();

        void onKeyboardHidden();
    }
}
