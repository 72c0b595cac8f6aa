/*
 * Holds screen state: two boolean flags set by the screen, a foreground LiveData of its own and a
 * pass-through to the membership manager's user info LiveData.
 */
package com.kk.planet.ui;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.kk.planet.network.Resource;
import com.kk.planet.membership.ForegroundLiveData;
import com.kk.planet.membership.MembershipManager;
import com.kk.planet.membership.model.UserInfo;

public final class MyViewModel extends ViewModel {

    private final ForegroundLiveData flagSource = new ForegroundLiveData();

    /**
     * Both start false, so each isNotSet check returns true until its setter is called with true.
     */
    private boolean statusFlagA;
    private boolean statusFlagB;

    public final void setStatusFlagA(boolean value) {
        this.statusFlagA = value;
    }

    public final void setStatusFlagB(boolean value) {
        this.statusFlagB = value;
    }

    public final boolean isStatusFlagANotSet() {
        return !statusFlagA;
    }

    public final boolean isStatusFlagBNotSet() {
        return !statusFlagB;
    }

    public final LiveData<Resource<UserInfo>> getPurchaseStatusLiveData() {
        // Nothing is cached here; each call asks the membership manager singleton.
        return MembershipManager.getInstance().getUserInfoLiveData();
    }

    public final LiveData<Boolean> getFlagLiveData() {
        return this.flagSource;
    }
}
