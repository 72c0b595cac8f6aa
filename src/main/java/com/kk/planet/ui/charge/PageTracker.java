/*
 * Builds a tappable countdown label and runs it through PopupManager's hooks: attach creates the
 * view and registers it, shouldShow gates it on the offer, show adds it to the window and starts a
 * countdown, and onDismiss undoes both. The WindowManager handed to attach is kept for show and
 * onDismiss, so attach must run before either of them. onDismiss can be reached from the
 * countdown's end, from the activity's destruction or from PopupManager. It removes the view only
 * while the view is attached, so a later call does not remove it a second time.
 */
package com.kk.planet.ui.charge;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import com.kk.planet.im.popup.listener.PopupDismissable;
import com.kk.planet.network.user.UserSession;
import com.kk.planet.ui.widget.PopupManager;
import com.kk.planet.utils.ScreenUtils;
import com.kkplanet.chat.R;

/**
 * The floating new-user offer on the main, chat and host pages (PopupManager adds one per page):
 * it shows the time left on the offer and opens NewUserBenefitDialog. It goes when the offer is
 * bought (PopupManager.dismissByType(PurchaseSuccessEvent)), runs out, or its page ends.
 */
public class PageTracker extends PopupManager.PopupView<FragmentActivity> implements PopupDismissable {
    private final String from;
    private WindowManager windowManager;
    private TextView view;
    private CountdownTimer timer;

    public PageTracker(String from) {
        super(ScreenUtils.dpToPx(12), ScreenUtils.dpToPx(160));
        this.from = from;
    }

    @Override
    protected void attach(FragmentActivity activity, WindowManager windowManager) {
        this.windowManager = windowManager;
        view = new TextView(activity);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorAccent));
        int pad = ScreenUtils.dpToPx(8);
        view.setPadding(pad, pad, pad, pad);
        // The page name given at construction is passed on with every tap as the dialog's from
        // value.
        view.setOnClickListener(v -> NewUserBenefitDialog.tryShow(activity, null, from));
        PopupManager.getInstance().bindViewClass(this, PurchaseSuccessEvent.class);
        // Without this observer the label would stay in the window after its activity ends;
        // ON_DESTROY stops the countdown and removes the view.
        activity.getLifecycle().addObserver((LifecycleEventObserver) (owner, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) onDismiss();
        });
    }

    /** Only while the new-user offer runs for this user. */
    @Override
    protected boolean shouldShow() {
        // The deadline is compared with the wall clock, so an offer whose deadline has passed
        // never shows, even when every other flag allows it.
        return !UserSession.isBaby() && ChargeManager.isEnabled() && ChargeManager.isFreeVisible()
                && ChargeManager.isNewUser() && ChargeManager.isShown()
                && ChargeManager.getInstance().getDeadline() > System.currentTimeMillis();
    }

    @Override
    protected void show() {
        // The time left is taken before the view is added. For a deadline 90 000 ms away the
        // countdown starts at 90 000 ms and ticks every 1000 ms on the main looper, which lets
        // onTick write to the view.
        long left = ChargeManager.getInstance().getDeadline() - System.currentTimeMillis();
        windowManager.addView(view, layoutParams);
        timer = new CountdownTimer(left, 1000L, view.getContext().getMainLooper()) {
            @Override
            public void onTick(long millisUntilFinished) {
                view.setText(view.getContext().getString(R.string.benefit_float, BenefitViewModel.format(millisUntilFinished)));
            }

            @Override
            public void onFinish() {
                onDismiss();
            }
        }.start();
    }

    @Override
    public void onDismiss() {
        // timer stays null until show runs, and view stays null until attach runs, so both are
        // checked before use.
        if (timer != null) timer.cancel();
        // removeViewImmediate takes the view out at once; the parent check skips a view that was
        // never added or is already gone.
        if (view != null && view.getParent() != null) windowManager.removeViewImmediate(view);
    }

    @Override
    protected View getView() {
        return view;
    }

    @Override
    protected int getWidth() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    protected int getHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }
}
