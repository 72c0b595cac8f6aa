package com.kk.planet.ui.homestate.player;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import java.util.ArrayList;

/**
 * Supplies the empty list that buffers player events until a preview is attached.
 */
final class PendingEventsFactory extends Lambda<ArrayList<VideoPlayerCache.PendingEvent>> implements Function0<ArrayList<VideoPlayerCache.PendingEvent>> {
    public static final PendingEventsFactory INSTANCE = new PendingEventsFactory();

    PendingEventsFactory() {
        super(0);
    }

    @Override
    public final ArrayList<VideoPlayerCache.PendingEvent> invoke() {
        return new ArrayList<>();
    }
}
