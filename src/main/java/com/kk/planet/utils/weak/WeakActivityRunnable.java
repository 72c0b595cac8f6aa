/*
 * Base for delayed tasks that must not keep an activity alive; subclasses implement onRun and
 * reach the activity through getActivity.
 */
package com.kk.planet.utils.weak;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * A task that holds its activity weakly and runs onRun only while that activity is alive and not
 * finishing.
 */
public abstract class WeakActivityRunnable<A extends Activity> implements Runnable {

    private final WeakReference<A> activityRef;

    public WeakActivityRunnable(A activity) {
        activityRef = new WeakReference<>(activity);
    }

    public A getActivity() {
        return activityRef.get();
    }

    @Override
    public final void run() {
        A activity = getActivity();
        // By the time a delayed post runs, the activity may have been collected, be finishing or
        // be destroyed; in all three cases the task is dropped silently.
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            onRun();
        }
    }

    public abstract void onRun();
}
