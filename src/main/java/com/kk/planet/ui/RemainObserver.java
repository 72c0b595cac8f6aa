/*
 * Single shared LiveData observer that, on each new balance value, stores the remain count in
 * UserSession and then posts event code 9 through EventBusHelper. Keeping one instance lets
 * SessionManager remove it and attach it again.
 */
package com.kk.planet.ui;

import androidx.lifecycle.Observer;

import com.kk.planet.im.image.EventBusHelper;
import com.kk.planet.network.model.BalanceResult;
import com.kk.planet.network.user.UserSession;

final class RemainObserver implements Observer<BalanceResult> {
    public static final RemainObserver INSTANCE = new RemainObserver();

    @Override
    public final void onChanged(BalanceResult remainBean) {
        int remain = remainBean.getRemain();
        UserSession.setBalance(remain);

        EventBusHelper.post(9);
    }
}
