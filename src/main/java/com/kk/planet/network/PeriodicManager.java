/*
 * One process-wide Handler on the main looper holds the queued periodic work; getInstance hands
 * out the single shared instance, and stop empties that handler's queue.
 */
package com.kk.planet.network;

import android.os.Handler;
import android.os.Looper;

/**
 * The periodic work of a session, posted on the main looper; stop() cancels all of it when the
 * session ends.
 */
public final class PeriodicManager {
    private static final PeriodicManager instance = new PeriodicManager();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static PeriodicManager getInstance() {
        return instance;
    }

    public void stop() {
        // A null token matches everything, so every runnable and message on this handler is
        // dropped; ones posted through other handlers to the main looper stay.
        handler.removeCallbacksAndMessages(null);
    }
}
