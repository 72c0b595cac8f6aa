/*
 * Empty type whose class is passed to PopupManager.dismissByType after a purchase.
 */
package com.kk.planet.ui.charge;

public class PurchaseSuccessEvent {
}
