package com.kk.planet.ui.homestate.player;

import com.kk.planet.ui.chat.MatchUser;

import h.w.c.Function0;
import h.w.d.Lambda;

import java.util.LinkedList;

/**
 * Supplies the empty FIFO queue of prefetched users for PlayerPool.
 */
final class BeanQueueFactory extends Lambda implements Function0<LinkedList<MatchUser>> {
    public static final BeanQueueFactory INSTANCE = new BeanQueueFactory();

    BeanQueueFactory() {
        super(0);
    }

    @Override
    public final LinkedList<MatchUser> invoke() {
        return new LinkedList<>();
    }
}
