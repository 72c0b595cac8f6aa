package com.kk.planet.ui.widget;

import android.view.View;

import kotlin.jvm.functions.Function0;

/**
 * Runs the given function on any click, whichever view was clicked.
 */
final class ClickListener implements View.OnClickListener {
    final Function0 function;

    ClickListener(Function0 function) {
        this.function = function;
    }

    @Override
    public final void onClick(View view) {
        function.invoke();
    }
}
