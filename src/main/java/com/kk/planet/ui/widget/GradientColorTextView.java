/*
 * Adapts a Kotlin no-argument function into a view click listener that calls the function on every
 * click and ignores the clicked view.
 */
package com.kk.planet.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class GradientColorTextView extends AppCompatTextView {

    private Paint paint;
    private LinearGradient gradient;

    private int[] gradientColors = new int[]{
            Color.parseColor("#62FFD1"),
            Color.parseColor("#0B5AFF"),
            Color.parseColor("#4B26FF"),
            Color.parseColor("#D96CCE"),
            Color.parseColor("#FFD1E9")};

    private int defaultColor = Color.parseColor("#CCFFFFFF");
    private int viewWidth = 0;


    public GradientColorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public float getBaselineY(Paint paint) {
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // Centres the text box vertically: half the view height, plus half the font's
        // top-to-bottom span, minus the part below the baseline. With height 100, top -40 and
        // bottom 10 this gives 50 + 25 - 10 = 65.
        return getMeasuredHeight() / 2.0f + (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        viewWidth = getMeasuredWidth();
        paint = getPaint();
        String tipString = getText().toString();
        float textWidth = paint.measureText(tipString);
        if (isSelected()) {
            paint.setColor(Color.BLACK);
            // The five colours are spread evenly (null positions) across the full width and repeat
            // beyond it; once the shader is set, the black paint colour only supplies its full
            // alpha.
            gradient = new LinearGradient(0, 0, viewWidth, 0, gradientColors, null, Shader.TileMode.REPEAT);
            paint.setShader(gradient);
        } else {
            paint.setShader(null);
            paint.setColor(defaultColor);
        }

        // Centres horizontally: width 300 and text width 120 put the text start at 150 - 60 = 90.
        canvas.drawText(tipString, getMeasuredWidth()/2 - textWidth / 2, getBaselineY(paint), paint);

    }

    /**
     * Sets the flat colour used while the view is not selected, then redraws.
     */
    public void setSelectedColor(int selectedColor) {
        this.defaultColor = selectedColor;
        invalidate();
    }
}
