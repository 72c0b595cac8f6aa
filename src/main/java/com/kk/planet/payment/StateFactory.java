/*
 * Builds a new PlayerPool on each invoke; PayStateHolder's lazy delegate calls it once for its
 * shared instance.
 */
package com.kk.planet.payment;

import com.kk.planet.ui.homestate.player.PlayerPool;

import kotlin.jvm.functions.Function0;

final class StateFactory implements Function0<PlayerPool> {
    public static final StateFactory INSTANCE = new StateFactory();

    @Override
    public final PlayerPool invoke() {
        return new PlayerPool();
    }
}
