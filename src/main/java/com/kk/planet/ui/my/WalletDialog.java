/*
 * Fragment with no dialog of its own that bridges a call or chat screen to the wallet page.
 * onCreate turns off dialog display, subscribes to the event bus and starts the wallet page with
 * this fragment's arguments. Event 4 is passed on to the callback. The onPause and onResume pair
 * dismisses the fragment the first time the host resumes after being paused.
 */
package com.kk.planet.ui.my;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.kk.planet.im.image.EventBusHelper;
import com.kk.planet.ui.guide.MEContainerPlanetActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The wallet for a call or a chat: opens the wallet page (WalletFragment) with the caller's page and
 * peer, and tells the caller's callback of a purchase verified there (event 4). It shows nothing
 * itself and goes when the caller's screen shows again.
 */
public class WalletDialog extends DialogFragment {
    /**
     * Set only by newInstance and never stored in the arguments, so a fragment the system
     * recreates has no callback and ignores event 4.
     */
    private LoginHelper.LoginCallback callback;
    private boolean left;

    public static WalletDialog newInstance(String from, String babyId, LoginHelper.LoginCallback callback) {
        WalletDialog dialog = new WalletDialog();
        Bundle args = new Bundle();
        // These keys reach WalletFragment unchanged, because onCreate passes getArguments() to it.
        args.putString("kp_k_from", from);
        args.putString("atch_byid", babyId);
        dialog.setArguments(args);
        dialog.callback = callback;
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setShowsDialog(false);
        EventBusHelper.register(this);
        MEContainerPlanetActivity.start(requireActivity(), WalletFragment.class, getArguments());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Integer code) {
        if (code == 4 && callback != null) {
            callback.onSuccess();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The wallet page opening over the host pauses it, and this flag records that.
        left = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (left) {
            // Only a resume after a pause dismisses; the first resume right after creation leaves
            // the fragment in place.
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unsubscribes from the bus that onCreate joined, so a destroyed fragment gets no more
        // events.
        EventBusHelper.unregister(this);
    }
}
