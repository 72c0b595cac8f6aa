/*
 * Supplies the empty ArrayList in which VideoPlayerCache keeps its recorded player events, created
 * on the first event or attach.
 */
package com.kk.planet.ui.homestate.player;

import kotlin.jvm.functions.Function0;

import java.util.ArrayList;

final class PendingEventsFactory implements Function0<ArrayList<VideoPlayerCache.PendingEvent>> {
    public static final PendingEventsFactory INSTANCE = new PendingEventsFactory();

    @Override
    public final ArrayList<VideoPlayerCache.PendingEvent> invoke() {
        return new ArrayList<>();
    }
}
