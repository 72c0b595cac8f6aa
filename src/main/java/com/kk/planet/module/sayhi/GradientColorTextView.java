/*
 * Text view that draws its own text as one centred line, filled with a horizontal multi-colour
 * gradient while selected and with a flat colour otherwise. onDraw does not call super.onDraw, so
 * TextView's own text drawing, gravity and padding do not apply.
 */
package com.kk.planet.module.sayhi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

public class GradientColorTextView extends AppCompatTextView {

    /**
     * 字体选中渐变颜色
     */
    private int[] gradientColors = new int[] {
          Color.parseColor("#62FFD1"),
          Color.parseColor("#0B5AFF"),
          Color.parseColor("#4B26FF"),
          Color.parseColor("#D96CCE"),
          Color.parseColor("#FFD1E9")
    };
    /**
     * 字体未选中颜色
     */
    private int unselectedColor = Color.parseColor("#CCFFFFFF");

    private int width = 0;

    private Paint paint;
    private LinearGradient gradient;

    public GradientColorTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Baseline that centres the font's top-to-bottom box vertically; for example, height 100, top
     * -40 and bottom 10 give 50 + 25 - 10 = 65.
     */
    public float getTextBaselineY(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        float centerY = getMeasuredHeight() / 2f;
        return centerY + (fm.bottom - fm.top) / 2f - fm.bottom;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        width =  getMeasuredWidth();
        paint = getPaint();
        String text = getText().toString();
        float textLength = paint.measureText(text);

        if (isSelected()) {
            paint.setColor(Color.BLACK);
            // Null positions spread the five colours evenly from x 0 to the full width, and REPEAT
            // only matters beyond that width. The shader overrides the black colour, and a new
            // gradient is built on every draw.
            gradient = new LinearGradient(0, 0, width, 0, gradientColors, null, Shader.TileMode.REPEAT);
            paint.setShader(gradient);
        } else {
            // The shader must be cleared, since getPaint returns the view's own paint and the
            // gradient would otherwise stay on it.
            paint.setShader(null);
            paint.setColor(unselectedColor);
        }
        canvas.drawText(text, getMeasuredWidth()/2 - textLength/2,getTextBaselineY(paint), paint);
    }

    public void setSelectedColor (int selectedColor) {
        this.unselectedColor = selectedColor;
        invalidate();
    }
}
