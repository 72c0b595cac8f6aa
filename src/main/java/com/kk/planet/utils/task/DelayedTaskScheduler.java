/*
 * Wraps a second main-looper Handler, separate from DelayedTaskRunner's, for delayed main-thread
 * tasks. postTask and postDelayed queue a task, and cancel, removeTask and removeCallbacks all
 * remove every pending post of the given Runnable.
 */
package com.kk.planet.utils.task;

import android.os.Handler;
import android.os.Looper;

/**
 * Main-thread timer for UI tickers (guide animation, match hints). It has its own Handler, so
 * clearing DelayedTaskRunner leaves these tasks in place.
 */
public final class DelayedTaskScheduler {

    private static final Handler handler = new Handler(Looper.getMainLooper());

    private DelayedTaskScheduler() {
    }

    public static void postDelayed(Runnable task, long delayMillis) {
        handler.postDelayed(task, delayMillis);
    }

    public static void postTask(Runnable task, long delayMillis) {
        postDelayed(task, delayMillis);
    }

    /**
     * Removal matches by Runnable identity, so callers must pass the same instance they posted.
     */
    public static void cancel(Runnable task) {
        handler.removeCallbacks(task);
    }

    public static void removeTask(Runnable task) {
        cancel(task);
    }

    public static void removeCallbacks(Runnable task) {
        cancel(task);
    }
}
