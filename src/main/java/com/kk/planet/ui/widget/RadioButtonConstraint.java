/*
 * A constraint layout used as a selectable tab whose title child turns white when selected and
 * translucent white otherwise. After inflation it finds the title by id and resets itself to
 * unselected.
 */
package com.kk.planet.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.core.content.res.ResourcesCompat;

import com.kkplanet.chat.R;

public final class RadioButtonConstraint extends ConstraintLayout {
    private AppCompatTextView titleView;

    public RadioButtonConstraint(Context context) {
        super(context);
    }

    public RadioButtonConstraint(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RadioButtonConstraint(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The inflated layout must give its title the id "text".
        this.titleView = this.findViewById(R.id.text);
        // Resets selection to false, discarding any selected state set before inflation finished,
        // and gives the title its unselected colour.
        this.setSelected(false);
    }

    @Override
    public void setSelected(boolean selected) {
        int colorRes;
        super.setSelected(selected);
        // titleView is null until onFinishInflate, so selection changes before then only update
        // the base view state.
        if (this.titleView != null) {
            if (selected) {
                colorRes = R.color.common_white;
            } else {
                colorRes = R.color.color_80ffffff;
            }

            this.titleView.setTextColor(ResourcesCompat.getColor(this.getResources(), colorRes, null));
        }

    }
}
