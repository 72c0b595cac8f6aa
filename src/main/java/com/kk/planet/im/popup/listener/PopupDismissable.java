/*
 * A single method with no arguments; implementers close themselves in onDismiss.
 */
package com.kk.planet.im.popup.listener;

/**
 * A popup that PopupManager closes when the purchase it offers has been made.
 */
public interface PopupDismissable {
    void onDismiss();
}
