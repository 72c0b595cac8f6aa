/*
 * Gives static access to one main-looper Handler for immediate or delayed posts, and to a cached
 * thread pool for background work. post, postDelayed and schedule all queue on that same Handler,
 * so a task removed through getHandler is gone whichever method queued it. runOnMainThread
 * compares the current looper with the main one to choose between running the task inline and
 * posting it.
 */
package com.kk.planet.utils.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks on the main thread through one shared Handler, now or after a delay, and background
 * work on a shared pool. Clearing the handler drops every pending main-thread task.
 */
public final class DelayedTaskRunner {

    private static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The cached pool makes threads on demand and reuses idle ones; marking them daemon means idle
     * pool threads never keep the JVM alive.
     */
    private static final ExecutorService background = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "kp-background");
        thread.setDaemon(true);
        return thread;
    });

    private DelayedTaskRunner() {
    }

    public static Handler getHandler() {
        return handler;
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void post(Runnable task) {
        handler.post(task);
    }

    public static void postDelayed(Runnable task, long delayMillis) {
        handler.postDelayed(task, delayMillis);
    }

    /**
     * Same as postDelayed; the delay is in milliseconds from now.
     */
    public static void schedule(Runnable task, long delayMillis) {
        postDelayed(task, delayMillis);
    }

    /** Runs at once when already on the main thread, else posts. */
    public static void runOnMainThread(Runnable task) {
        // Running inline keeps the task in order with the caller's own code, whereas a post made
        // from the main thread would wait for the current message to finish.
        if (isMainThread()) {
            task.run();
        } else {
            post(task);
        }
    }

    public static void runInBackground(Runnable task) {
        background.execute(task);
    }
}
