/*
 * The host activity drives this fragment by calling setChatId. onAttach takes the host as Listener
 * only when it implements the interface, so every listener call is null-checked. A paid call
 * creates an RtcEngine whose RtcEventHandler sends engine events to this class. The first-frame
 * and offline events are posted to the UI thread before they touch views or the listener. A free
 * call instead watches the match result in the shared VideoChatViewModel, and onDestroy releases
 * whichever resources were made.
 */
package com.kk.planet.ui.videochat;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.kk.planet.network.user.UserSession;
import com.kk.planet.rtc.event.RtcEventHandler;
import com.kk.planet.rtc.event.RtcEventListener;
import com.kk.planet.ui.homestate.player.TextureVideoPlayer;
import com.kk.planet.ui.my.LoginHelper;
import com.kk.planet.ui.widget.videoscale.VideoScaleType;
import com.kk.planet.utils.AppLogger;
import com.kkplanet.chat.R;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

/**
 * The live video of a call: joins the RTC channel named by the chatId, shows the peer's video large
 * and the local preview small, and tells its Listener when the peer's first frame arrives or the
 * peer leaves. The channel is left when the fragment is destroyed. A free call (CALL_FAKE_VIDEO)
 * joins no channel: the host's video plays large.
 */
public class VideoChatFragment extends Fragment implements RtcEventListener {

    /**
     * onVideoStateChanged is called straight from the engine callback, while onFirstFrame and
     * onPeerLeft are called from the UI thread.
     */
    public interface Listener {
        void onPeerLeft(int uid, int reason);

        void onFirstFrame(int uid, int width, int height, int elapsed);

        void onVideoStateChanged(String source, int from, int to);

        void showRechargeDialog(LoginHelper.LoginCallback callback);

        void showWalletDialog(LoginHelper.LoginCallback callback);
    }

    private Listener listener;
    /**
     * Non-null only from a successful create in setChatId until onDestroy; setChatId also uses it
     * as the sign that the channel was already joined.
     */
    private RtcEngine engine;
    // RtcEventHandler holds this listener weakly; the fragment keeps the handler.
    private RtcEventHandler eventHandler;
    private ViewGroup largeContainer;
    private ViewGroup smallContainer;
    private TextureVideoPlayer hostVideo;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the host is not a Listener, listener stays null and every callback to it is skipped.
        if (context instanceof Listener) {
            listener = (Listener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fgmt_video_chat, container, false);
        largeContainer = view.findViewById(R.id.flayout_large_container);
        smallContainer = view.findViewById(R.id.flayout_small_container);
        return view;
    }

    /**
     * Joins the channel of this call once; a second id while in a channel is ignored. A free call
     * has no live peer: the host's video (BabyDetailInfo.videoUrl) shows once it is loaded.
     */
    public void setChatId(String chatId) {
        // The ViewModel is scoped to the activity, so it is the instance the host fills with the
        // call type and the match result.
        VideoChatViewModel call = new ViewModelProvider(requireActivity()).get(VideoChatViewModel.class);
        if (call.callType == CallType.CALL_FAKE_VIDEO) {
            // The observer runs on every change to the match result, and the guard in
            // showHostVideo keeps a single player.
            call.getMatchResult().observe(this, info -> showHostVideo(call));
            return;
        }
        // An empty id, an engine that already exists or a detached fragment returns without
        // joining.
        if (TextUtils.isEmpty(chatId) || engine != null || getContext() == null) return;
        try {
            eventHandler = new RtcEventHandler(this);
            // The app id comes from resources. If create throws, the error is logged and engine
            // stays null, so a later setChatId may try again.
            engine = RtcEngine.create(getContext().getApplicationContext(), getString(R.string.agora_app_id), eventHandler);
        } catch (Exception e) {
            AppLogger.d("kp_VideoChatFragment", "rtc engine failed: " + e);
            return;
        }
        engine.enableVideo();
        SurfaceView local = RtcEngine.CreateRendererView(getContext());
        // Both views are SurfaceViews, so the local preview's surface is placed above the remote
        // one.
        local.setZOrderMediaOverlay(true);
        smallContainer.addView(local);
        // uid 0 in this canvas names the local user.
        engine.setupLocalVideo(new VideoCanvas(local, VideoCanvas.RENDER_MODE_HIDDEN, 0));
        engine.startPreview();
        int uid = 0;
        try {
            // The user id is parsed as a long and narrowed to int, so "4294967297" becomes 1. A
            // non-numeric id leaves uid at 0.
            uid = (int) Long.parseLong(UserSession.getUserId());
        } catch (NumberFormatException ignored) {
        }
        engine.joinChannel(null, chatId, null, uid);
    }

    private void showHostVideo(VideoChatViewModel call) {
        // Only one player is ever made, and it is made only when canStartVideoCall agrees.
        if (hostVideo != null || !call.canStartVideoCall()) return;
        TextureView view = new TextureView(requireContext());
        largeContainer.addView(view);
        hostVideo = new TextureVideoPlayer(requireContext(), view);
        hostVideo.setScaleType(VideoScaleType.CENTER_CROP);
        hostVideo.attachUri(Uri.parse(call.getMatchResult().getValue().videoUrl), true, true);
    }

    /**
     * The small preview gives way to the keyboard while it is open.
     */
    public void onSoftInputChanged(boolean visible) {
        if (smallContainer != null) {
            // The preview shows while visible is true; when visible is false it is hidden but
            // keeps its space in the layout.
            smallContainer.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        // Reported as source "join" going from 0 to 1, on whatever thread the engine calls back.
        if (listener != null) listener.onVideoStateChanged("join", 0, 1);
    }

    @Override
    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
        // The engine may call back on its own thread; views are touched on the main thread.
        if (getActivity() != null) getActivity().runOnUiThread(() -> showRemote(uid, width, height, elapsed));
    }

    private void showRemote(int uid, int width, int height, int elapsed) {
        // The fragment may be destroyed or detached between the post and the run, and then nothing
        // is shown.
        if (engine == null || !isAdded()) return;
        SurfaceView remote = RtcEngine.CreateRendererView(getContext());
        // Any earlier remote view or host video view is removed, so the large container holds one
        // renderer.
        largeContainer.removeAllViews();
        largeContainer.addView(remote);
        engine.setupRemoteVideo(new VideoCanvas(remote, VideoCanvas.RENDER_MODE_HIDDEN, uid));
        if (listener != null) listener.onFirstFrame(uid, width, height, elapsed);
    }

    @Override
    public void onUserOffline(int uid, int reason) {
        if (getActivity() != null) getActivity().runOnUiThread(() -> {
            // isAdded is checked again on the UI thread, because the fragment may have gone since
            // the post.
            if (listener != null && isAdded()) listener.onPeerLeft(uid, reason);
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The host video player exists only for a free call that started playing.
        if (hostVideo != null) {
            hostVideo.release();
        }
        if (engine != null) {
            // The channel is left before the engine is destroyed. engine is set to null so that a
            // later showRemote returns without touching views.
            engine.leaveChannel();
            RtcEngine.destroy();
            engine = null;
        }
    }
}
