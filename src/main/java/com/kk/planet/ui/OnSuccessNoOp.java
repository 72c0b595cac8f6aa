/*
 * Stateless do-nothing success callback for a balance result; its single INSTANCE is the default
 * onSuccess in UserInfoManager.fetchUserInfoDefault.
 */
package com.kk.planet.ui;

import com.kk.planet.network.model.BalanceResult;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

final class OnSuccessNoOp implements Function1<BalanceResult, Unit> {
    public static final OnSuccessNoOp INSTANCE = new OnSuccessNoOp();

    @Override
    public Unit invoke(BalanceResult it) {
        // Delegates to onSuccess, then returns Unit as Function1 requires.
        onSuccess(it);
        return Unit.INSTANCE;
    }

    // Default success callback: nothing to do.
    public final void onSuccess(BalanceResult it) {
    }
}
