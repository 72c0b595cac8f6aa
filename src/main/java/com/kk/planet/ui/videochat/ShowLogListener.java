/*
 * Logs a page show under the no_coin_dialog_kp name each time a dialog it is attached to appears.
 * NotEnoughCoinDialog shares the single INSTANCE.
 */
package com.kk.planet.ui.videochat;

import android.content.DialogInterface;

import com.kk.planet.analytics.PageTrackerKt;

final class ShowLogListener implements DialogInterface.OnShowListener {
	public static final ShowLogListener INSTANCE = new ShowLogListener();

	@Override
	public final void onShow(DialogInterface it) {
		PageTrackerKt.trackShow("no_coin_dialog_kp");
	}
}
