package com.kk.planet.ui;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.kk.planet.payment.PayStateHolder;
import com.kk.planet.ui.chat.MatchUser;
import com.kk.planet.ui.videochat.CallType;
import com.kk.planet.ui.videochat.PeerUser;
import com.kk.planet.ui.videochat.VideoChatPlanetActivity;
import com.kk.planet.utils.ActivityStack;

/**
 * Every start method except startCalledVideo clears the pay-shown flag once the call screen has
 * been started.
 */
public class VideoChatLauncher {

    public static void startVideoChat(Context context, String callerType, PeerUser peerUser) {
        // The foreground state is read at the moment of the call and passed to the activity.
        VideoChatPlanetActivity.start(context, null, callerType, peerUser, ActivityStack.isForeground(), "");
        resetPendingCall();
    }

    public static void startVideoChatRaw(String vipUserId, String callerType, boolean showAdvance, boolean isLike) {
        VideoChatPlanetActivity.start(vipUserId, callerType, showAdvance, isLike, null);
        resetPendingCall();
    }

    public static void startVideoChatRawWithType(String vipUserId, String callerType, boolean showAdvance, boolean isLike, CallType callType) {
        VideoChatPlanetActivity.start(vipUserId, callerType, showAdvance, isLike, callType);
        resetPendingCall();
    }

    public static void startVideoChatWithOptions(Context context, String callerType, PeerUser peerUser, boolean showAdvance, CallType callType, String scene) {
        VideoChatPlanetActivity.start(context, callerType, peerUser, showAdvance, callType, scene);
        resetPendingCall();
    }

    public static void startVideoChatWithTag(Context context, String callerType, String scene, PeerUser peerUser, boolean showAdvance) {
        VideoChatPlanetActivity.start(context, callerType, scene, peerUser, showAdvance, "");
        resetPendingCall();
    }

    public static void startCardLikeCall(Activity activity, MatchUser matchUser) {
        PeerUser peerUser = new PeerUser(matchUser.uid, matchUser.nickname, matchUser.avatar, matchUser.gender, matchUser.age, matchUser.country, true);
        CallType callType = null;
        String judgePicUrl = null;
        // Only fake-video cards get a call type and a judge picture. Otherwise both stay null, and
        // the tag is copied only when it is non-empty.
        if (matchUser.fakeVideo) {
            if (!TextUtils.isEmpty(matchUser.tag)) {
                peerUser.tag = matchUser.tag;
            }
            callType = CallType.CALL_FAKE_VIDEO;
            judgePicUrl = matchUser.judgePicUrl;
        }
        VideoChatPlanetActivity.start(activity, "kp_card_like", peerUser, matchUser, judgePicUrl, callType, 1000);
        resetPendingCall();
    }

    public static void startBabyDetailCall(Context context, PeerUser peerUser, String scene) {
        VideoChatPlanetActivity.start(context, null, "kp_baby_detail", peerUser, ActivityStack.isForeground(), scene);
        resetPendingCall();
    }


    public static void startCalledVideo(Context context, PeerUser user) {
        // Unlike the other start methods, this one leaves the pay-shown flag untouched.
        VideoChatPlanetActivity.start(context, null, "fp_called_kp", user, ActivityStack.isForeground(), "");
    }

    /**
     * Runs after the start call, so the flag is cleared only when start returns normally.
     */
    private static void resetPendingCall() {
        PayStateHolder.INSTANCE.setShown(false);
    }

}
