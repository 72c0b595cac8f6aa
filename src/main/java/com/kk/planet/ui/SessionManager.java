/*
 * Singleton that resets per-session state and reacts to login. resetSession clears the gift panel,
 * app state, common config and cache. It refreshes user and membership info, and rebinds the
 * balance observer to the given activity. navigateByLogin shows the say hi dialog on first run.
 */
package com.kk.planet.ui;

import androidx.fragment.app.FragmentActivity;

import com.kk.planet.cache.CacheCleaner;
import com.kk.planet.module.sayhi.SayHiDialog;
import com.kk.planet.network.user.UserSession;
import com.kk.planet.membership.MembershipManager;
import com.kk.planet.state.AppStateManager;
import com.kk.planet.ui.gift.GiftPanelUtils;
import com.kk.planet.utils.CommonConfigUtil;

public final class SessionManager {

    public static final SessionManager instance = new SessionManager();

    private SessionManager() {
        //Singleton
    }

    private void showSayHi(FragmentActivity activity) {
        SayHiDialog.showIfAllowed(activity);
    }

    private void handleSessionEnd(FragmentActivity activity) {
    }

    public final void resetSession(FragmentActivity activity) {
        GiftPanelUtils.clear();
        // User info is refetched only when a user is already stored in the session.
        if (UserSession.getUser() != null)
            UserInfoManager.Companion.getInstance().fetchUserInfoDefault();
        AppStateManager.INSTANCE.clear();
        CommonConfigUtil.reset();
        MembershipManager.getInstance().refreshUserInfo();
        // LiveData ties RemainObserver to this activity's lifecycle, so balance updates stop when
        // the activity is destroyed. A main screen opened over an older one takes the observer over.
        UserInfoManager.Companion.getInstance().getUserInfoLiveData().removeObserver(RemainObserver.INSTANCE);
        // Removing first is needed because LiveData.observe throws IllegalArgumentException when
        // the same observer is already attached with a different lifecycle owner.
        UserInfoManager.Companion.getInstance().getUserInfoLiveData().observe(activity, RemainObserver.INSTANCE);

        CacheCleaner.clear();
    }

    public final void navigateByLogin(FragmentActivity activity) {
        // On first run the dialog is still shown only when SayHiDialog.showIfAllowed agrees.
        if (UserSession.isFirstRun()) {
            showSayHi(activity);
        } else {
            handleSessionEnd(activity);
        }
    }
}
