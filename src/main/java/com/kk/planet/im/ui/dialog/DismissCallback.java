/*
 * purchased is false when the dialog closed without a purchase.
 */
package com.kk.planet.im.ui.dialog;

/**
 * Told when a pay dialog closes, and whether the user bought in it.
 */
public interface DismissCallback {
    void onDismissed(boolean purchased);
}
