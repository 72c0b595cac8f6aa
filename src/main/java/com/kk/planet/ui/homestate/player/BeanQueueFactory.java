/*
 * Supplies the empty LinkedList that PlayerPool's lazy bean queue is built from, once, when the
 * queue is first read.
 */
package com.kk.planet.ui.homestate.player;

import com.kk.planet.ui.chat.MatchUser;

import kotlin.jvm.functions.Function0;

import java.util.LinkedList;

final class BeanQueueFactory implements Function0<LinkedList<MatchUser>> {
    public static final BeanQueueFactory INSTANCE = new BeanQueueFactory();

    @Override
    public final LinkedList<MatchUser> invoke() {
        return new LinkedList<>();
    }
}
