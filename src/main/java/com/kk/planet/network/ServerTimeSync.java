/*
 * Records the server time from responses together with the local clock at that moment and stores
 * the pair in a preference string. It then posts a notification to the listeners held in its weak
 * map. The single instance comes from a lazily loaded holder class, and the current TimeState is
 * replaced as a whole.
 */
package com.kk.planet.network;

import android.text.TextUtils;

import com.kk.planet.prefs.PrefsStore;
import com.kk.planet.utils.task.DelayedTaskRunner;

import java.util.WeakHashMap;

public class ServerTimeSync {
  /**
   * volatile so that each replacement of the state is seen by other threads that read it.
   */
  private volatile TimeState state = new TimeState();
  /**
   * Listeners are weak keys, so one that is no longer referenced elsewhere drops out without an
   * explicit removal.
   */
  private WeakHashMap<TimeListener, Object> listeners = new WeakHashMap<>();

  public interface TimeListener {
    void onStateChanged(TimeState state);
  }

  private static class TimeState {
    private boolean valid = true;

    TimeState() {
      String str = PrefsStore.getStringPref("kp_kstr", null);
      if (!TextUtils.isEmpty(str)) {
        String[] values = str.split(",");
        if (values.length == 2) {
          try {
            Long.parseLong(values[0]);
            Long.parseLong(values[1]);
            return;
          } catch (Exception e) {
            // ingore
          }
        }
      }
      System.currentTimeMillis();
    }

    TimeState(long serverTime, long clientTime) {
      PrefsStore.putStringPref("kp_kstr", serverTime + "," + clientTime);
      this.valid = false;
    }
  }

  private ServerTimeSync() {
  }

  public static ServerTimeSync getInstance() {
    return Holder.INSTANCE;
  }

  private void notifyListeners() {
    for (TimeListener listener : listeners.keySet()) {
      if (listener != null) {
        listener.onStateChanged(state);
      }
    }
  }

  public void updateServerTime(String value) {
    // The default state starts valid, while the two-argument constructor sets valid to false. As a
    // result, only the first usable server time is recorded, and later calls do nothing.
    if (state.valid) {
      long serverTime = 0L;
      try {
        serverTime = Long.parseLong(value);
      } catch (Exception e) {
        // ignore
      }
      // Values that are null, cannot be parsed or are not positive leave serverTime at or below
      // zero, so "abc" or "0" change nothing.
      if (serverTime <= 0) {
        return;
      }
      state = new TimeState(serverTime, System.currentTimeMillis());
      DelayedTaskRunner.post(this::notifyListeners);
    }
  }

  private static class Holder {
    private static final ServerTimeSync INSTANCE = new ServerTimeSync();

    private Holder() {
    }
  }
}
