/*
 * Receives the Agora callbacks that RtcEventHandler forwards, with the same arguments.
 */
package com.kk.planet.rtc.event;

public interface RtcEventListener {

  void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed);
  void onJoinChannelSuccess(String channel, int uid, int elapsed);
  void onUserOffline(int uid, int reason);

}
