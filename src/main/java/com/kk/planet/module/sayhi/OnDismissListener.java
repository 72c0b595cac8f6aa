/*
 * SayHiDialog calls it once on dismiss, then clears it.
 */
package com.kk.planet.module.sayhi;

public interface OnDismissListener {
  void onDismiss();
}
