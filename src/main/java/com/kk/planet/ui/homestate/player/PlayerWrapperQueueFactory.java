/*
 * Supplies the empty LinkedList that PlayerPool's lazy player queue is built from, once, when the
 * queue is first read.
 */
package com.kk.planet.ui.homestate.player;

import kotlin.jvm.functions.Function0;

import java.util.LinkedList;

final class PlayerWrapperQueueFactory implements Function0<LinkedList<PlayerPool.PlayerWrapper>> {
    public static final PlayerWrapperQueueFactory INSTANCE = new PlayerWrapperQueueFactory();

    @Override
    public final LinkedList<PlayerPool.PlayerWrapper> invoke() {
        return new LinkedList<>();
    }
}
