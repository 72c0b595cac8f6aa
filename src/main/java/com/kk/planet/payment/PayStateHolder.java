/*
 * Process-wide holder of a PlayerPool, built lazily by StateFactory on the first getState call and
 * reused afterwards, plus a static shown flag that setShown writes and getShown reads.
 */
package com.kk.planet.payment;

import com.kk.planet.ui.homestate.player.PlayerPool;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class PayStateHolder {

    public static final PayStateHolder INSTANCE = new PayStateHolder();

    private static boolean shown;

    private static final Lazy stateLazy = LazyKt.lazy(StateFactory.INSTANCE);

    private PayStateHolder() {}

    public final PlayerPool getState() {
        return (PlayerPool) stateLazy.getValue();
    }

    public final void setShown(boolean state) {
        shown = state;
    }

    public final boolean getShown() {
        return shown;
    }
}
