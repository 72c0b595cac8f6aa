package com.kk.planet.ui;

import com.kk.planet.network.model.BalanceResult;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Shared success callback with arity 1, used by fetchUserInfoDefault.
 */
final class OnSuccessNoOp extends Lambda<Unit> implements Function1<BalanceResult, Unit> {
    public static final OnSuccessNoOp INSTANCE = new OnSuccessNoOp();

    OnSuccessNoOp() {
        super(1);
    }

    @Override
    public Unit invoke(BalanceResult it) {
        onSuccess(it);
        return Unit.INSTANCE;
    }

    // Default success callback: nothing to do.
    public final void onSuccess(BalanceResult it) {
    }
}
