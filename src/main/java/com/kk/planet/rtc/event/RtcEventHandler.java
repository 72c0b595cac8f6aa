/*
 * Forwards three Agora engine callbacks to a listener held through a weak reference, so the
 * handler does not keep the listener reachable. Once the listener is collected, events are dropped
 * silently. Each override calls the base method first.
 */
package com.kk.planet.rtc.event;

import io.agora.rtc.IRtcEngineEventHandler;

import java.lang.ref.WeakReference;

public class RtcEventHandler extends IRtcEngineEventHandler {
  private WeakReference<RtcEventListener> listenerRef;

  public RtcEventHandler(RtcEventListener listener) {
    listenerRef = new WeakReference<>(listener);
  }

  private RtcEventListener getListener() {
    // The constructor always sets listenerRef; get returns null after the listener has been
    // collected.
    if (listenerRef != null) {
      return listenerRef.get();
    }
    return null;
  }

  @Override
  public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
    super.onFirstRemoteVideoDecoded(uid, width, height, elapsed);
    RtcEventListener listener = getListener();
    if (listener != null) {
      listener.onFirstRemoteVideoDecoded(uid, width, height, elapsed);
    }
  }

  @Override
  public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    super.onJoinChannelSuccess(channel, uid, elapsed);
    RtcEventListener listener = getListener();
    if (listener != null) {
      listener.onJoinChannelSuccess(channel, uid, elapsed);
    }
  }

  @Override
  public void onUserOffline(int uid, int reason) {
    super.onUserOffline(uid, reason);
    RtcEventListener listener = getListener();
    if (listener != null) {
      listener.onUserOffline(uid, reason);
    }
  }
}
