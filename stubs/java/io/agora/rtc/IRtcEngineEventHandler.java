// Stand-in for the Agora RTC SDK (io.agora.rtc): the served AAR's native engine does not load here.
// The callbacks that the stand-in RtcEngine reports; every one does nothing unless overridden.
package io.agora.rtc;

public abstract class IRtcEngineEventHandler {
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
    }

    public void onUserOffline(int uid, int reason) {
    }
}
