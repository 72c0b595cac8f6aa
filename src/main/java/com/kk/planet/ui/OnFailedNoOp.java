/*
 * Stateless do-nothing failure callback; its single INSTANCE is the default onFailed in
 * UserInfoManager.fetchUserInfoDefault.
 */
package com.kk.planet.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

final class OnFailedNoOp implements Function0<Unit> {
    public static final OnFailedNoOp INSTANCE = new OnFailedNoOp();

    // Default failure callback: nothing to do.
    @Override
    public Unit invoke() {
        return Unit.INSTANCE;
    }
}
