package com.kk.planet.ui.homestate.player;

import h.w.c.Function0;
import h.w.d.Lambda;

import java.util.LinkedList;

/**
 * Supplies the empty FIFO queue of per-user players that findPlayer drains.
 */
final class PlayerWrapperQueueFactory extends Lambda implements Function0<LinkedList<PlayerPool.PlayerWrapper>> {
    public static final PlayerWrapperQueueFactory INSTANCE = new PlayerWrapperQueueFactory();

    PlayerWrapperQueueFactory() {
        super(0);
    }

    @Override
    public final LinkedList<PlayerPool.PlayerWrapper> invoke() {
        return new LinkedList<>();
    }
}
