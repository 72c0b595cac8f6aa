/*
 * Registers one lifecycle callback that keeps a list of live activities and a count of started
 * ones. getTopActivity and exitApp read the list, and isForeground reads the count. Listeners hear
 * only when that count moves between zero and one, not every start or stop. All state is static,
 * so init must run once, before any activity is created, for the list and the count to be
 * complete.
 */
package com.kk.planet.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide record of the living activities, in creation order, and of whether the app is in
 * the foreground. The application registers it once through init.
 */
public final class ActivityStack {

    public interface OnStatusChangeListener {
        void onStatusChanged(boolean inForeground);
    }

    private static final List<Activity> activities = new ArrayList<>();
    /**
     * Copy-on-write, so a listener may add or remove listeners from inside onStatusChanged without
     * disturbing the loop in notifyStatus.
     */
    private static final List<OnStatusChangeListener> listeners = new CopyOnWriteArrayList<>();
    private static int startedCount;

    private ActivityStack() {
    }

    public static void init(Application app) {
        app.registerActivityLifecycleCallbacks(new ActivityLifecycleAdapter() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Only the step from 0 to 1 notifies: A starts (notify true), B starts, A stops, B
                // stops (notify false).
                if (startedCount++ == 0) {
                    notifyStatus(true);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // The guard keeps the count from dropping below zero when a stop arrives whose
                // start was never counted.
                if (startedCount > 0 && --startedCount == 0) {
                    notifyStatus(false);
                }
            }

            // Before the activity's own ON_DESTROY observers run, so they see the next top activity.
            @Override
            public void onActivityPreDestroyed(Activity activity) {
                activities.remove(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // A second remove finds nothing and changes nothing when onActivityPreDestroyed
                // has already removed the activity; on platforms without that callback, this is
                // where the removal happens.
                activities.remove(activity);
            }
        });
    }

    private static void notifyStatus(boolean inForeground) {
        for (OnStatusChangeListener listener : listeners) {
            listener.onStatusChanged(inForeground);
        }
    }

    /** The most recently created activity that is still alive, or null. */
    public static Activity getTopActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    public static Context getCurrentContext() {
        return getTopActivity();
    }

    /** True while at least one activity is started. */
    public static boolean isForeground() {
        return startedCount > 0;
    }

    public static boolean isAppInForeground() {
        return isForeground();
    }

    public static void addStatusListener(OnStatusChangeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeStatusListener(OnStatusChangeListener listener) {
        listeners.remove(listener);
    }

    /** Finishes every activity, top first. */
    public static void exitApp() {
        // The index runs downwards so the top activity finishes first.
        for (int i = activities.size() - 1; i >= 0; i--) {
            activities.get(i).finish();
        }
    }
}
