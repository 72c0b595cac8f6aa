/*
 * Shows a centred dialog that cannot be cancelled, with a top-rounded avatar image and two
 * buttons: one opens a page through SettingsLauncher and the other closes the dialog. The static
 * entry point puts an observer on a given activity. When that activity is destroyed, the observer
 * builds the dialog on whatever activity is then at the top of ActivityStack. Each dialog also
 * watches its own owner's lifecycle.
 */
package com.kk.planet.ui.videochat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.kk.planet.MeetPlanetApp;
import com.kk.planet.ui.SettingsLauncher;
import com.kk.planet.utils.ActivityStack;
import com.kk.planet.utils.ScreenUtils;
import com.kkplanet.chat.R;

public class GuideRechargeDialog extends Dialog implements View.OnClickListener {
    private final String imageUrl;

    private SimpleDraweeView avatarView;
    private View actionButton;
    private View closeButton;

    View contentView;

    /**
     * The context must be an Activity because it is cast for setOwnerActivity; the only caller
     * shown passes the top activity.
     */
    private GuideRechargeDialog(Context context, String imageUrl) {
        super(context, R.style.DialogStyle);
        // The action opens the wallet from this activity.
        setOwnerActivity((Activity) context);
        this.imageUrl = imageUrl;
        applyWindowLayout();
        // Back presses and outside touches are both turned off, so only the two buttons or owner
        // destruction close the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        // Dismissing on the owner's ON_DESTROY
        // keeps the window from outliving that activity.
        if (getOwnerActivity() instanceof FragmentActivity) {
            ((FragmentActivity) getOwnerActivity()).getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    dismiss();
                }
            });
        }

        contentView = LayoutInflater.from(context).inflate(R.layout.wemt_dialog_guide_recharge, null);
        setContentView(contentView);

        bindViews();
        float corner = ScreenUtils.dpToPx(MeetPlanetApp.getAppContext(), 12);
        // Only the top-left and top-right corners get the 12 dp radius (the argument order is
        // top-left, top-right, bottom-right, bottom-left), so the bottom edge stays square.
        RoundingParams params = RoundingParams.fromCornersRadii(corner, corner, 0, 0);
        avatarView.getHierarchy().setRoundingParams(params);
        avatarView.setImageURI(imageUrl);

        actionButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    private void bindViews() {
        avatarView = contentView.findViewById(R.id.sdv_avatar);
        actionButton = contentView.findViewById(R.id.btn_action);
        closeButton = contentView.findViewById(R.id.tv_close);
    }

    /**
     * When the given activity reaches ON_DESTROY, the dialog is shown over the current top
     * activity; nothing is shown if there is no top activity or it is finishing.
     */
    static void showWhenOwnerDestroyed(FragmentActivity activity, String avatarUrl) {
        activity.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) {
                Activity topActivity = ActivityStack.getTopActivity();
                if (topActivity != null && !topActivity.isFinishing()) {
                    new GuideRechargeDialog(topActivity, avatarUrl).show();
                }
            }
        });
    }

    private void applyWindowLayout() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        View decor = window.getDecorView();
        decor.setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // The width is 80% of the screen, so 1080 px gives 864 px, and the height follows the
        // content.
        layoutParams.width = (int) (ScreenUtils.getScreenWidth() * 0.8f);
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.dimAmount = 0.7f;
        // Assigning flags replaces every earlier window flag with FLAG_DIM_BEHIND alone, which
        // makes the 0.7 dim take effect.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.format = PixelFormat.RGBA_8888;
        window.setAttributes(layoutParams);
    }

    @Override
    public void onClick(View v) {
        if (v == actionButton) {
            Bundle bundle = new Bundle();
            bundle.putString("kp_k_from", "kp_f_gud_rchge_dlg");
            // The bundle records where the page was opened from, and the dialog is dismissed right
            // after the launch.
            SettingsLauncher.startActivityPage(getOwnerActivity(), bundle, 1);
            dismiss();
        } else if (v == closeButton) {
            dismiss();
        }
    }

}
