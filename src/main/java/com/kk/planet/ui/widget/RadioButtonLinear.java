/*
 * A LinearLayout that builds its own icon and label children in code, optionally filled from the
 * rbIcon and rbText XML attributes, and acts as a selectable tab whose label turns white when
 * selected and translucent white otherwise. Every constructor leads into the three-argument one,
 * which creates both children, so iconView and textView are set by the time construction returns.
 * The icon can come from a resource id, a drawable, or a caller-supplied loader that receives the
 * image view.
 */
package com.kk.planet.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.kkplanet.chat.R;

import androidx.core.content.res.ResourcesCompat;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.Objects;

public final class RadioButtonLinear extends LinearLayout {
    private AppCompatImageView iconView;
    private AppCompatTextView textView;

    public RadioButtonLinear(Context context) {
        this(context, null);
    }

    public RadioButtonLinear(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The child views read their icon and text from attrs when it is non-null. Built from code
     * with no AttributeSet, they start empty.
     */
    public RadioButtonLinear(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null && context != null) {
            // Reads both attributes and recycles the TypedArray before building the children.
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RadioButtonLinear, defStyleAttr, 0);
            // -1 marks an absent attribute; initViews then leaves that child empty.
            int iconRes = array.getResourceId(R.styleable.RadioButtonLinear_rbIcon, -1);
            int textRes = array.getResourceId(R.styleable.RadioButtonLinear_rbText, -1);
            array.recycle();
            this.initViews(iconRes, textRes);
        } else {
            // Built from code without attributes: both children are created empty.
            this.initViews(-1, -1);
        }

    }

    /**
     * Adds the icon first and the label second, so with the default horizontal orientation the
     * icon sits left of the text; both wrap their content and this layout centres them.
     */
    private final void initViews(int iconRes, int textRes) {
        this.setGravity(Gravity.CENTER);
        AppCompatImageView icon = new AppCompatImageView(this.getContext());
        icon.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Non-clickable children leave tap handling to this layout.
        icon.setClickable(false);
        if (iconRes != -1) {
            icon.setImageResource(iconRes);
        }

        this.addView(icon);
        this.iconView = icon;
        AppCompatTextView text = new AppCompatTextView(this.getContext());
        text.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        text.setGravity(Gravity.CENTER);
        text.setClickable(false);
        // Starts in the same colour setSelected(false) applies.
        text.setTextColor(ResourcesCompat.getColor(this.getResources(), R.color.color_80ffffff, null));
        if (textRes != -1) {
            text.setText(textRes);
        }

        this.addView(text);
        this.textView = text;
    }

    public final void setIcon(int resId) {
        this.iconView.setImageResource(resId);
    }

    public final void setIcon(Drawable icon) {
        Objects.requireNonNull(icon, "icon");
        this.iconView.setImageDrawable(icon);
    }

    /**
     * Hands the icon view to the caller so it can load an image into it; the loader runs at once
     * on the calling thread.
     */
    public final void setIcon(Function1<? super AppCompatImageView, Unit> networkLoader) {
        Objects.requireNonNull(networkLoader, "networkLoader");
        networkLoader.invoke(this.iconView);
    }

    @Override
    public void setSelected(boolean selected) {
        int colorRes;
        super.setSelected(selected);
        // Only the label colour follows selection; the icon is not changed here.
        if (selected) {
            colorRes = R.color.common_white;
        } else {
            colorRes = R.color.color_80ffffff;
        }

        this.textView.setTextColor(ResourcesCompat.getColor(this.getResources(), colorRes, null));
    }

    public final void setText(int resId) {
        // The string is resolved first, so an unknown id throws Resources.NotFoundException.
        this.textView.setText(this.getContext().getResources().getString(resId));
    }

    public final void setText(String text) {
        Objects.requireNonNull(text, "text");
        this.textView.setText(text);
    }
}
