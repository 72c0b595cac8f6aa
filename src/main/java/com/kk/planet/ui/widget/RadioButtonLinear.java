package com.kk.planet.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.kkplanet.chat.R;

import androidx.core.content.res.ResourcesCompat;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * Icon followed by text, both centred. The text colour follows the selected state.
 */
public final class RadioButtonLinear extends LinearLayout {
    private AppCompatImageView iconView;
    private AppCompatTextView textView;

    public RadioButtonLinear(Context context) {
        this(context, (AttributeSet)null);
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
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RadioButtonLinear, defStyleAttr, 0);
            // -1 marks an attribute that was not given; initViews then leaves that child empty.
            int iconRes = array.getResourceId(0, -1);
            int textRes = array.getResourceId(1, -1);
            // Both ids are read before recycle, since a TypedArray must not be used after it.
            array.recycle();
            this.initViews(iconRes, textRes);
        } else {
            this.initViews(-1, -1);
        }

    }

    private final void initViews(int iconRes, int textRes) {
        // 17 is Gravity.CENTER, and -2 in the layout params below is WRAP_CONTENT.
        this.setGravity(17);
        AppCompatImageView icon = new AppCompatImageView(this.getContext());
        icon.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        // The children do not take clicks themselves, so clicks go to this layout.
        icon.setClickable(false);
        if (iconRes != -1) {
            icon.setImageResource(iconRes);
        }

        this.addView((View)icon);
        this.iconView = icon;
        AppCompatTextView text = new AppCompatTextView(this.getContext());
        text.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        text.setGravity(17);
        text.setClickable(false);
        // Starts with the unselected colour, matching what setSelected(false) would set.
        text.setTextColor(ResourcesCompat.getColor(this.getResources(), R.color.color_80ffffff, (Resources.Theme)null));
        if (textRes != -1) {
            text.setText(textRes);
        }

        this.addView((View)text);
        this.textView = text;
    }

    public final void setIcon(int resId) {
        AppCompatImageView icon = this.iconView;
        if (icon == null) {
            Intrinsics.throwUninitializedPropertyAccessException("iconView");
        }

        icon.setImageResource(resId);
    }

    public final void setIcon(Drawable icon) {
        Intrinsics.checkNotNullParameter(icon, "icon");
        AppCompatImageView view = this.iconView;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("iconView");
        }

        view.setImageDrawable(icon);
    }

    /**
     * Passes the icon view to the caller, for example to load an image into it.
     */
    public final void setIcon(Function1<? super AppCompatImageView, Unit> networkLoader) {
        Intrinsics.checkNotNullParameter(networkLoader, "networkLoader");
        AppCompatImageView icon = this.iconView;
        if (icon == null) {
            Intrinsics.throwUninitializedPropertyAccessException("iconView");
        }

        networkLoader.invoke(icon);
    }

    @Override
    public void setSelected(boolean selected) {
        int colorRes;
        super.setSelected(selected);
        if (selected) {
            colorRes = R.color.common_white;
        } else {
            colorRes = R.color.color_80ffffff;
        }

        AppCompatTextView text = this.textView;
        if (text == null) {
            Intrinsics.throwUninitializedPropertyAccessException("textView");
        }

        Resources resources = this.getResources();
        text.setTextColor(ResourcesCompat.getColor(resources, colorRes, (Resources.Theme)null));
    }

    public final void setText(int resId) {
        AppCompatTextView text = this.textView;
        if (text == null) {
            Intrinsics.throwUninitializedPropertyAccessException("textView");
        }

        Context context = this.getContext();
        Intrinsics.checkNotNullExpressionValue(context, "context");
        // The string is resolved once here and stored as plain text.
        text.setText((CharSequence)context.getResources().getString(resId));
    }

    public final void setText(String text) {
        Intrinsics.checkNotNullParameter(text, "text");
        AppCompatTextView view = this.textView;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("textView");
        }

        view.setText((CharSequence)text);
    }
}
