/*
 * Called when the dialog window shows, right after the show event is reported.
 */
package com.kk.planet.module.sayhi;

import android.content.DialogInterface;

public interface OnShowListener {
  void onShow(DialogInterface dialog);
}
