/*
 * Adapts a Kotlin one-argument function into a click listener, passing each clicked view to it and
 * ignoring its result.
 */
package com.kk.planet.ui.videochat.match;

import android.view.View;

import kotlin.jvm.functions.Function1;

public final class ClickActionListener implements View.OnClickListener {
    private final Function1 action;

    public ClickActionListener(Function1 action) {
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        action.invoke(view);
    }
}
