/*
 * Receives the shown dialog itself, so the listener can act on that dialog.
 */
package com.kk.planet.im.ui.dialog;

import android.content.DialogInterface;

/**
 * Told when a pay dialog is shown.
 */
public interface OnPayShowListener {
    void onShow(DialogInterface dialog);
}
