/*
 * Confirm dialog using DialogStyle and the dialog_subvip layout; tapping the OK button closes the
 * dialog and then passes the dialog itself to the listener.
 */
package com.kk.planet.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.kkplanet.chat.R;

public class SubVipDialog extends Dialog {

    public SubVipDialog(Context context, final OnConfirmListener confirmListener) {
        super(context, R.style.DialogStyle);

        setContentView(R.layout.dialog_subvip);

        // Dismisses on any click before checking the id, so with a null listener the OK button
        // just closes the dialog.
        View.OnClickListener onClickListener = view -> {
            dismiss();
            if (view.getId() == R.id.btn_ok) {
                if (confirmListener != null) {
                    confirmListener.onConfirm(this);
                }
            }
        };

        findViewById(R.id.btn_ok).setOnClickListener(onClickListener);
    }


    @Override
    public void show() {
        // Any exception from the platform show is swallowed, so a failed show leaves the dialog
        // hidden instead of crashing the caller.
        try {
            super.show();
        } catch (Exception ignored) {}
    }


    public interface OnConfirmListener {
        void onConfirm(SubVipDialog dialog);
    }
}
