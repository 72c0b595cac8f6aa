package com.kk.planet.ui.homestate.player;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import java.util.LinkedList;

/**
 * Supplies the empty FIFO queue of per-user players that findPlayer drains.
 */
final class PlayerWrapperQueueFactory extends Lambda<LinkedList<PlayerPool.PlayerWrapper>> implements Function0<LinkedList<PlayerPool.PlayerWrapper>> {
    public static final PlayerWrapperQueueFactory INSTANCE = new PlayerWrapperQueueFactory();

    PlayerWrapperQueueFactory() {
        super(0);
    }

    @Override
    public final LinkedList<PlayerPool.PlayerWrapper> invoke() {
        return new LinkedList<>();
    }
}
