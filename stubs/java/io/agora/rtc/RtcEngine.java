// Stand-in for the Agora RTC SDK (io.agora.rtc): the served AAR's native engine does not load here
// (UnsatisfiedLinkError). A plain device and renderer: every call succeeds, renderers are plain
// SurfaceViews that show nothing, and the handler hears of joins and leaves on the main looper. The
// remote side of a call is played with simulateRemoteJoin / simulateRemoteLeave.
package io.agora.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.SurfaceView;

import io.agora.rtc.video.VideoCanvas;

import java.util.LinkedHashSet;
import java.util.Random;
import java.util.Set;

public class RtcEngine {
    private static RtcEngine current;

    private final IRtcEngineEventHandler handler;
    private final Set<Integer> remoteUsers = new LinkedHashSet<>();
    private String channel;
    private long joinedAt;
    private boolean videoEnabled;

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler)
            throws Exception {
        current = new RtcEngine(handler);
        return current;
    }

    public static synchronized void destroy() {
        if (current != null) current.leaveChannel();
        current = null;
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    /** The remote user uid joins the channel (now, or when this side joins) with video on. */
    public static synchronized void simulateRemoteJoin(int uid) {
        RtcEngine engine = current;
        if (engine == null) throw new IllegalStateException("no RtcEngine created");
        if (engine.remoteUsers.add(uid) && engine.channel != null) engine.reportJoined(uid);
    }

    /** The remote user uid leaves the channel (reason: 0 quit, 1 dropped). */
    public static synchronized void simulateRemoteLeave(int uid, int reason) {
        RtcEngine engine = current;
        if (engine != null && engine.remoteUsers.remove(uid) && engine.channel != null) {
            post(() -> engine.handler.onUserOffline(uid, reason));
        }
    }

    public int enableVideo() {
        videoEnabled = true;
        return 0;
    }

    public int setupLocalVideo(VideoCanvas canvas) {
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas canvas) {
        return 0;
    }

    public int startPreview() {
        return 0;
    }

    /** Joins channelName as optionalUid (0: one is assigned); fails while already in a channel. */
    public int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        synchronized (RtcEngine.class) {
            if (TextUtils.isEmpty(channelName) || channel != null) return -1;
            channel = channelName;
            joinedAt = SystemClock.elapsedRealtime();
            int uid = optionalUid != 0 ? optionalUid : 1 + new Random().nextInt(Integer.MAX_VALUE - 1);
            post(() -> handler.onJoinChannelSuccess(channelName, uid, 0));
            for (int remote : remoteUsers) reportJoined(remote);
        }
        return 0;
    }

    public int leaveChannel() {
        synchronized (RtcEngine.class) {
            channel = null;
            remoteUsers.clear();
        }
        return 0;
    }

    private void reportJoined(int uid) {
        int elapsed = (int) (SystemClock.elapsedRealtime() - joinedAt);
        boolean video = videoEnabled;
        post(() -> {
            if (video) handler.onFirstRemoteVideoDecoded(uid, 640, 360, elapsed);
        });
    }

    private static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
