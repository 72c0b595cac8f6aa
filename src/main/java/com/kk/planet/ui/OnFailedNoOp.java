package com.kk.planet.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Shared failure callback with arity 0, used by fetchUserInfoDefault.
 */
final class OnFailedNoOp extends Lambda<Unit> implements Function0<Unit> {
    public static final OnFailedNoOp INSTANCE = new OnFailedNoOp();

    OnFailedNoOp() {
        super(0);
    }

    // Default failure callback: nothing to do.
    @Override
    public Unit invoke() {
        return Unit.INSTANCE;
    }
}
