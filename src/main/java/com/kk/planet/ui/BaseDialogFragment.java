/*
 * Base for pages hosted in the container activity. It keeps a reference to that container, set on
 * attach or through attachActivity and cleared on detach, and uses it for page transition
 * animations, toasts and a loading dialog. playAnimation, showToast and hideLoading first check
 * that the container is present and not finishing, so late calls do nothing. The loading dialog is
 * built lazily by showLoading, hidden by dismissLoading and discarded in onPause. Subclasses
 * adjust behaviour through getAnimType and the empty hooks.
 */
package com.kk.planet.ui;

import android.content.Context;
import android.widget.Toast;

import com.kk.planet.MeetPlanetApp;
import com.kk.planet.ui.dialog.TDialog;
import com.kk.planet.ui.guide.MEContainerPlanetActivity;
import com.kk.planet.utils.AnimUtils;
import com.kk.planet.utils.AppLogger;
import com.kkplanet.chat.R;

public abstract class BaseDialogFragment extends BaseFragment {
    public static final String TAG = BaseDialogFragment.class.getSimpleName();

    /**
     * Set by onAttach and attachActivity and cleared in onDetach; null means no container is
     * available.
     */
    public MEContainerPlanetActivity activity = null;

    /**
     * Built once by showLoading and reused until onPause drops it.
     */
    private TDialog loadingDialog;

    public void playAnimation(int type) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Runs for every type, even one outside 1 to 4, where no animation call follows.
        activity.prepareAnimation();
        // 1 is push, 2 present, 3 switch and 4 none; each call is guarded, so an animation failure
        // is logged instead of crashing the page.
        switch (type) {
            case 1:
                try {
                    AnimUtils.playPush(activity);
                } catch (Throwable t) {
                    AppLogger.error(TAG, "Present anim error.", t);
                }
                break;
            case 2:
                try {
                    AnimUtils.playPresent(activity);
                } catch (Throwable t) {
                    AppLogger.error(TAG, "Present anim error.", t);
                }
                break;
            case 3:
                try {
                    AnimUtils.playSwitch(activity);
                } catch (Throwable t) {
                    AppLogger.error(TAG, "Present anim error.", t);
                }
                break;
            case 4:
                try {
                    AnimUtils.playNoAnimation(activity);
                } catch (Throwable t) {
                    AppLogger.error(TAG, "Present anim error.", t);
                }
                break;
        }
    }

    public final void attachActivity(MEContainerPlanetActivity containerActivity) {
        activity = containerActivity;
        // The field is set before the hook runs, so onActivityAttached can already use it.
        onActivityAttached(containerActivity);
    }

    protected void showToast(int resId) {
        if (isActivityGone()) {
            return;
        }
        // Uses the application context, so the toast does not depend on the page's activity.
        Toast.makeText(MeetPlanetApp.getAppContext(), resId, Toast.LENGTH_SHORT).show();
    }

    protected void onActivityAttached(MEContainerPlanetActivity containerActivity) {
    }

    protected void dismissLoading() {
        // Only hides the dialog; the instance is kept, so the next showLoading shows the same one.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    public void playDefaultAnimation() {
        playAnimation(getAnimType());
    }

    // Animation type handed to playAnimation by default.
    protected int getAnimType() {
        return 1;
    }

    public final boolean isActivityGone() {
        // True if the stored container or the framework's own activity is missing or finishing, or
        // if the fragment is detached.
        return activity == null || activity.isFinishing() || isDetached() || getActivity() == null || getActivity().isFinishing();
    }

    public void onShown() {
    }

    public void onHidden() {
    }

    public void onLoaded(){}

    public void onReady(){}

    /**
     * Back on this page (the container calls it): by default the container closes the page with
     * its exit animation. It does not close the dialog created by showLoading; dismissLoading does.
     */
    public void hideLoading() {
        if (activity != null && !activity.isFinishing()) {
            activity.hideLoading();
        }
    }

    protected void showLoading() {
        if (loadingDialog == null) {
            TDialog.TDialogBuilder loadingBuilder = new TDialog.TDialogBuilder(activity);
            loadingBuilder.setLayoutRes(R.layout.meet_dialog_loading);
            loadingBuilder.setWidth(300);
            loadingBuilder.setHeight(300);
            loadingBuilder.setCancelable(false);
            loadingDialog = loadingBuilder.build();
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MEContainerPlanetActivity) {
            activity = (MEContainerPlanetActivity) context;
            activity.findViewById(android.R.id.content);
        } else {
            throw new RuntimeException("base fragment can only attached to ZayhuContainerActivity, got: " + context);
        }
    }

    @Override
    public void onDetach() {
        activity = null;
        super.onDetach();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops the dialog so a paused page holds none; a later showLoading builds a new one.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

}
