package com.kk.planet.payment;

import com.kk.planet.ui.homestate.player.PlayerPool;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class StateFactory extends Lambda<PlayerPool> implements Function0<PlayerPool> {
    public static final StateFactory INSTANCE = new StateFactory();

    StateFactory() {
        super(0);
    }

    /**
     * Each call builds a new PlayerPool. How often it runs is up to stateLazy in PayStateHolder.
     */
    @Override
    public final PlayerPool invoke() {
        return new PlayerPool();
    }
}
