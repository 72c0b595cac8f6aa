/*
 * A CardView that becomes a pill shape by setting its corner radius to half its measured height
 * after each measure pass.
 */
package com.kk.planet.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.cardview.widget.CardView;

public class RoundCornerCardView extends CardView {
    public RoundCornerCardView(Context context) {
        super(context);
    }

    public RoundCornerCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundCornerCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int height = getMeasuredHeight();
        if (height > 0) {
            // Shifting right by one halves and rounds down: 45 px gives radius 22; a zero height
            // leaves the radius as it was.
            setRadius(height >> 1);
        }
    }
}
