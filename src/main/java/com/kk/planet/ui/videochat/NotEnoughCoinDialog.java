/*
 * Shows a full-width, dimmed dialog that cannot be cancelled by the user and tells them they lack
 * coins, with an optional avatar and two buttons. Callers use the static showDialog, which
 * forwards to Companion.showDialog. That method builds the dialog only for a non-null,
 * non-finishing activity, attaches ShowLogListener so each show is tracked, and then shows it.
 * Close reports false and Continue reports true to the optional callback, each after the dialog is
 * dismissed.
 */
package com.kk.planet.ui.videochat;

import android.app.Dialog;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.facebook.drawee.view.SimpleDraweeView;
import com.kk.planet.ResourceIds;
import com.kk.planet.utils.ScreenUtils;
import com.kkplanet.chat.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class NotEnoughCoinDialog extends Dialog {
	public static final Companion Companion = new Companion();
	private final FragmentActivity activity;
	private final String avatarUrl;
	private final Function1<Boolean, Unit> callback;

	/**
	 * Returns null and shows nothing when the activity is null or finishing, so callers must
	 * null-check the result.
	 */
	public static final NotEnoughCoinDialog showDialog(FragmentActivity activity, String firstText, String secondText, String thirdText, String avatarUrl, Function1<? super Boolean, Unit> onDismissListener) {
		return Companion.showDialog(activity, firstText, secondText, thirdText, avatarUrl, onDismissListener);
	}

	private NotEnoughCoinDialog(FragmentActivity activity, String firstText, String secondText, String thirdText, String avatarUrl, Function1<? super Boolean, Unit> callback) {
		super(activity, R.style.DialogStyle);
		this.activity = activity;
		this.avatarUrl = avatarUrl;
		// Narrowed from the wildcard type so the click handlers can invoke it with a Boolean.
		this.callback = (Function1<Boolean, Unit>) callback;
		// Window attributes are applied before setContentView; setupWindow leaves them untouched
		// if getWindow returns null.
		this.setupWindow();
		// With both cancel paths off, the back key and outside taps cannot close the dialog, so
		// the user must pick one of the two buttons.
		this.setCancelable(false);
		this.setCanceledOnTouchOutside(false);
		this.setContentView(R.layout.meet_coin_not_enough_dialog);
		this.initViews();
	}

	private final void initViews() {
		String url = this.avatarUrl;
		// Without a URL the avatar view keeps whatever its layout gives it.
		if (url != null) {
			View avatarView = this.findViewById(ResourceIds.sdvAvatar);
			((SimpleDraweeView)avatarView).setImageURI(url);
		}

		View closeButton = this.findViewById(ResourceIds.btnClose);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View it) {
				// Dismiss comes before the callback, so the callback runs with this dialog already
				// closed. The same order holds for Continue.
				NotEnoughCoinDialog.this.dismiss();
				Function1 callback = NotEnoughCoinDialog.this.callback;
				if (callback != null) {
					callback.invoke(false);
				}

			}
		});
		final View continueButton = this.findViewById(ResourceIds.btnContinue);
		((TextView)continueButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View it) {
				NotEnoughCoinDialog.this.dismiss();
				Function1 callback = NotEnoughCoinDialog.this.callback;
				if (callback != null) {
					callback.invoke(true);
				}
			}
		});
	}

	private final void setupWindow() {
		Window window = this.getWindow();
		if (window != null) {
			window.getDecorView().setPadding(0, 0, 0, 0);
			WindowManager.LayoutParams attributes = window.getAttributes();
			// Multiplying by 1.0 keeps the full screen width in pixels, e.g. 1080 stays 1080.
			attributes.width = (int)(ScreenUtils.getScreenWidth() * 1.0F);
			attributes.height = ViewGroup.LayoutParams.MATCH_PARENT;
			attributes.dimAmount = 0.7F;
			// FLAG_DIM_BEHIND makes the 0.7 dimAmount take effect. It also replaces every other
			// window flag.
			attributes.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
			attributes.gravity = Gravity.CENTER;
			attributes.format = PixelFormat.RGBA_8888;
			window.setAttributes(attributes);
		}

	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	public static final class Companion {
		private Companion() {
		}

		public final NotEnoughCoinDialog showDialog(FragmentActivity activity, String firstText, String secondText, String thirdText, String avatarUrl, Function1<? super Boolean, Unit> onDismissListener) {
			// Stays null when either guard fails, and that null is what showDialog returns.
			NotEnoughCoinDialog dialog = null;
			if (activity != null) {
				if (!activity.isFinishing()) {
					dialog = new NotEnoughCoinDialog(activity, firstText, secondText, thirdText, avatarUrl, onDismissListener);
					dialog.setOnShowListener(ShowLogListener.INSTANCE);
					dialog.show();
				}
			}

			return dialog;
		}
	}
}
