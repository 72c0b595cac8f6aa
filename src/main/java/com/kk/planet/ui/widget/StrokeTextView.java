/*
 * Draws outlined text by painting it twice with the view's own paint, first as a stroke in the
 * outline colour and then filled in the current text colour, both centred horizontally on the
 * baseline. During onDraw it removes compound drawables, the shadow and per-state colours, and
 * freezes padding, invalidation and layout requests so these temporary changes don't schedule more
 * layout or drawing; the drawables and colours are put back at the end. Stroke settings come from
 * XML attributes or from setStroke.
 */
package com.kk.planet.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.kkplanet.chat.R;

public class StrokeTextView extends AppCompatTextView {	
	/**
	 * null means no stroke has been configured, and the drawing block in onDraw is skipped.
	 */
	private Integer strokeColor;
	private Paint.Join strokeJoin;
	private float strokeWidth;
	private float strokeMiter;

	/**
	 * Compound paddings captured in onDraw, in the order left, right, top, bottom; the padding
	 * getters return these while frozen.
	 */
	private int[] paddings;
	private boolean paddingsFrozen = false;

	public StrokeTextView(Context context)
	{
		super(context);
		applyAttributes(null);
	}

	public StrokeTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		applyAttributes(attrs);
	}

	public StrokeTextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		applyAttributes(attrs);
	}

	public void setStroke(float width, int color, Paint.Join join, float miter)
	{
		// Takes effect on the next draw; nothing here requests a redraw.
		strokeWidth = width;
		strokeColor = color;
		strokeJoin = join;
		strokeMiter = miter;
	}

	public void applyAttributes(AttributeSet attrs)
	{
		if (attrs !=null) {
			TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.StrokeTextView);
			// The stroke is set up only when the colour is present. Width defaults to 1
			// px and miter to 10. Join values 0, 1 and 2 map to miter, bevel and round, and any
			// other value keeps MITER.
			if (array.hasValue(R.styleable.StrokeTextView_strokeColor)) {
				// getDimensionPixelSize rounds to whole pixels, and the defaults 1 and 10 are
				// already in pixels.
				float width = array.getDimensionPixelSize(R.styleable.StrokeTextView_strokeWidth, 1);
				int color = array.getColor(R.styleable.StrokeTextView_strokeColor, Color.BLACK);
				float miter = array.getDimensionPixelSize(R.styleable.StrokeTextView_strokeMiter, 10);
				Paint.Join join = Paint.Join.MITER;
				switch (array.getInt(R.styleable.StrokeTextView_strokeJoin, 0))
				{
				case 0: join = Paint.Join.MITER;
					break;
				case 1: join = Paint.Join.BEVEL;
					break;
				case 2: join = Paint.Join.ROUND;
					break;
				}
				setStroke(width, color, join, miter);
			}
			array.recycle();
		}
	}
	
	public void freezePadding()
	{
		// Captured through the overridden getters, so calling this while already frozen keeps the
		// earlier frozen values.
		paddings = new int[] { getCompoundPaddingLeft(), getCompoundPaddingRight(), getCompoundPaddingTop(), getCompoundPaddingBottom() };
		paddingsFrozen = true;
	}

	public void unfreezePadding()
	{
		paddingsFrozen = false;
	}

	@Override
	public int getCompoundPaddingBottom() 
	{
		// Index 3 is bottom because of the order used in freezePadding.
		return !paddingsFrozen ? super.getCompoundPaddingBottom() : paddings[3];
	}

	@Override
	public int getCompoundPaddingLeft() 
	{
		return !paddingsFrozen ? super.getCompoundPaddingLeft() : paddings[0];
	}

	@Override
	public int getCompoundPaddingRight()
	{
		return !paddingsFrozen ? super.getCompoundPaddingRight() : paddings[1];
	}

	@Override
	public int getCompoundPaddingTop() 
	{
		return !paddingsFrozen ? super.getCompoundPaddingTop() : paddings[2];
	}

	@Override
	public void invalidate() 
	{
		// Skipped while frozen so the setters called inside onDraw do not schedule another draw,
		// which would run onDraw again in a loop.
		if (!paddingsFrozen)
			super.invalidate();
	}

	@Override
	public void invalidate(int l, int t, int r, int b)
	{
		if (!paddingsFrozen)
			super.invalidate(l, t, r, b);
	}

	@Override
	public void invalidate(Rect dirty)
	{
		if (!paddingsFrozen)
			super.invalidate(dirty);
	}

	@Override
	public void onDraw(Canvas canvas)
	{
		// Freezing first keeps the padding that layout used while the drawables are taken out
		// below.
		freezePadding();
		Drawable[] drawables = getCompoundDrawables();
		// Read before anything changes, so the same colour is used for the fill pass and the colours
		// for every state are restored afterwards.
		int color = getCurrentTextColor();
		ColorStateList colors = getTextColors();
		// Removing the drawables would change the compound padding; the frozen values hide that
		// change for this pass.
		setCompoundDrawables(null, null, null, null);
		// Clears any shadow so neither text pass draws one.
		setShadowLayer(0, 0, 0, 0);
		// Replaces the colour list with the one current colour for the length of the draw.
		setTextColor(color);
		if (strokeColor != null)
		{
			TextPaint p = getPaint();
			p.setStyle(Paint.Style.STROKE);
			p.setStrokeJoin(strokeJoin);
			p.setStrokeMiter(strokeMiter);
			p.setColor(strokeColor);
			p.setStrokeWidth(strokeWidth);
			String text = getText().toString();
			// x = (width - text width) / 2 centres the text: width 200 and text width 120 give x =
			// 40.
			canvas.drawText(text, (getWidth() - p.measureText(text)) / 2, getBaseline(), p);
			// The fill pass goes over the inner half of the stroke, so the outline shows only
			// around the glyph edges.
			p.setStyle(Paint.Style.FILL);
			p.setColor(color);
			canvas.drawText(text, (getWidth() - p.measureText(text)) / 2, getBaseline(), p);
		}
		
		if (drawables != null)
		{
			// Puts back the drawables read before drawing, in the array's left, top, right, bottom
			// order.
			setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3]);
		}
		// Restores the full per-state colour list read before drawing.
		setTextColor(colors);
		// Unfrozen last, after every setter, so their invalidate and requestLayout calls were all
		// ignored.
		unfreezePadding();
	}

	@Override
	public void postInvalidate() 
	{
		if (!paddingsFrozen)
			super.postInvalidate();
	}

	@Override
	public void postInvalidate(int l, int t, int r, int b) 
	{
		if (!paddingsFrozen)
			super.postInvalidate(l, t, r, b);
	}

	@Override
	public void requestLayout() 
	{
		// Also ignored while frozen so putting the drawables back does not start a new layout
		// pass.
		if (!paddingsFrozen)
			super.requestLayout();
	}
}
