/*
 * Shows or hides the soft keyboard for a view, through that view's InputMethodManager.
 */
package com.kk.planet.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class KeyboardUtil {

    private KeyboardUtil() {
    }

    private static InputMethodManager imm(View view) {
        return (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static void show(View view) {
        // The view takes focus first, because the keyboard attaches to the focused view.
        view.requestFocus();
        imm(view).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hide(View view) {
        // Needs the view's window token, so the view must be attached.
        imm(view).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
