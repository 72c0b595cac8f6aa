/*
 * Counts down to a stop time on the elapsed-realtime clock, calling onTick about once per interval
 * and onFinish at the end on a Handler's looper, which is a newly started background thread when
 * no looper is passed. start sets the stop time and posts message 1 with no delay, so the first
 * tick comes at once. Each handled message posts the next until time runs out or cancel sets the
 * flag and removes the pending message. start, cancel and the handler share the instance lock.
 */
package com.kk.planet.ui.charge;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

public abstract class CountdownTimer {

    private final long millisInFuture;

    private final long countDownInterval;

    private long stopTimeInFuture;

    private volatile boolean cancelled = false;

    public CountdownTimer(long millisInFuture, long countDownInterval) {
        this(millisInFuture, countDownInterval, null);
    }

    public CountdownTimer(long millisInFuture, long countDownInterval, Looper subLooper) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
        if (subLooper == null) {
            HandlerThread handlerThread = new HandlerThread("CountdownSubThread");
            handlerThread.start();
            subLooper = handlerThread.getLooper();
        }
        handler = new Handler(subLooper) {

            @Override
            public void handleMessage(Message msg) {

                synchronized (CountdownTimer.this) {
                    if (cancelled) {
                        return;
                    }
                    final long millisLeft = stopTimeInFuture - SystemClock.elapsedRealtime();

                    if (millisLeft <= 0) {
                        onFinish();
                    } else {
                        long lastTickStart = SystemClock.elapsedRealtime();
                        onTick(millisLeft);

                        long delay = SystemClock.elapsedRealtime() - lastTickStart;
                        // The next delay subtracts the time onTick took. Example: interval 1000
                        // and a 200 ms tick give 800; a 2300 ms tick gives -1300, raised by whole
                        // intervals to 700, so missed ticks are dropped. With 600 ms left and a
                        // 100 ms tick, the last delay is 500.
                        if (millisLeft < countDownInterval) {
                            long last = millisLeft - delay;
                            delay = last < 0 ? 0 : last;
                        } else {
                            long last = countDownInterval - delay;
                            while (last < 0) {
                                last += countDownInterval;
                            }
                            delay = last;
                        }
                        sendMessageDelayed(obtainMessage(1), delay);
                    }
                }
            }
        };
    }

    public final synchronized void cancel() {
        cancelled = true;
        handler.removeMessages(1);
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    private final Handler handler;

    public final synchronized CountdownTimer start() {
        cancelled = false;
        // A zero or negative duration calls onFinish at once on the calling thread, with no
        // message posted.
        if (millisInFuture <= 0) {
            onFinish();
            return this;
        }
        stopTimeInFuture = SystemClock.elapsedRealtime() + millisInFuture;
        handler.sendMessage(handler.obtainMessage(1));
        return this;
    }
}
