package com.kk.planet.ui.homestate.player;

import h.w.c.Function0;
import h.w.d.Lambda;

import java.util.ArrayList;

/**
 * Supplies the empty list that buffers player events until a preview is attached.
 */
final class PendingEventsFactory extends Lambda implements Function0<ArrayList<VideoPlayerCache.PendingEvent>> {
    public static final PendingEventsFactory INSTANCE = new PendingEventsFactory();

    PendingEventsFactory() {
        super(0);
    }

    @Override
    public final ArrayList<VideoPlayerCache.PendingEvent> invoke() {
        return new ArrayList<>();
    }
}
