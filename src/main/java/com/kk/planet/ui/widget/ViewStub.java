/*
 * A placeholder view that takes no space and draws nothing, and can swap itself for a view built
 * on demand. replaceWith creates the replacement from this view's context and, if this view has a
 * parent, inserts it at the same child index with this view's layout params.
 */
package com.kk.planet.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import kotlin.jvm.functions.Function1;

import java.util.Objects;

public final class ViewStub extends View {
    public ViewStub(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public ViewStub(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ViewStub(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewStub(Context context) {
        super(context);
    }

    public final View replaceWith(Function1<? super Context, ? extends View> createReplacement) {
        Objects.requireNonNull(createReplacement, "createReplacement");
        // The factory runs even without a parent; the new view is then returned without being
        // attached anywhere.
        View replacement = createReplacement.invoke(this.getContext());
        ViewGroup parentViewGroup = (ViewGroup)this.getParent();
        if(parentViewGroup != null) {
            int index = parentViewGroup.indexOfChild(this);
            // removeViewInLayout does not request layout itself; the addView that follows does.
            parentViewGroup.removeViewInLayout(this);
            ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
            // Reusing the params gives the new view the placeholder's size and constraints;
            // without them the parent's default params apply.
            if(layoutParams != null) {
                parentViewGroup.addView(replacement, index, layoutParams);
            } else {
                parentViewGroup.addView(replacement, index);
            }
        }
        return replacement;
    }

    @Override
    protected void onDraw(Canvas c) {
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures as 0 by 0 whatever the specs say, so the placeholder takes up no space.
        this.setMeasuredDimension(0, 0);
    }

}
