/*
 * Static entry points that open the video call screen from different places, each passing a caller
 * type string, the peer and whether the app is in the foreground. The start methods other than
 * startCalledVideo then set PayStateHolder's shown flag back to false. onVideoChatMessage turns
 * incoming custom IM messages into calls.
 */
package com.kk.planet.ui;

import android.app.Activity;
import android.content.Context;

import com.google.gson.Gson;
import com.kk.planet.MeetPlanetApp;
import com.kk.planet.im.message.BaseCustomMessage;
import com.kk.planet.network.model.FreeVideoInfo;
import com.kk.planet.payment.PayStateHolder;
import com.kk.planet.ui.chat.MatchUser;
import com.kk.planet.ui.videochat.CallType;
import com.kk.planet.ui.videochat.PeerUser;
import com.kk.planet.ui.videochat.VideoChatPlanetActivity;
import com.kk.planet.utils.ActivityStack;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoChatLauncher {

    public static void startVideoChat(Context context, String callerType, PeerUser peerUser) {
        // No chat id and an empty scene; startVideoChatWithTag makes the same call with a
        // caller-chosen scene.
        VideoChatPlanetActivity.launchExchange(context, null, callerType, peerUser, ActivityStack.isForeground(), "");
        clearPayShown();
    }

    public static void startVideoChatRaw(String vipUserId, String callerType, boolean showAdvance, boolean isLike) {
        // The call type is null; startVideoChatRawWithType makes the same call with an explicit
        // type.
        VideoChatPlanetActivity.requestUserAndCall(vipUserId, callerType, showAdvance, isLike, null);
        clearPayShown();
    }

    public static void startVideoChatRawWithType(String vipUserId, String callerType, boolean showAdvance, boolean isLike, CallType callType) {
        VideoChatPlanetActivity.requestUserAndCall(vipUserId, callerType, showAdvance, isLike, callType);
        clearPayShown();
    }

    public static void startVideoChatWithOptions(Context context, String callerType, PeerUser peerUser, boolean showAdvance, CallType callType, String scene) {
        // Goes through launchIncomingCall rather than launchExchange, with a null chat id and the
        // caller's call type.
        VideoChatPlanetActivity.launchIncomingCall(context, null, peerUser, ActivityStack.isForeground(), callType, callerType);
        clearPayShown();
    }

    public static void startVideoChatWithTag(Context context, String callerType, String scene, PeerUser peerUser, boolean showAdvance) {
        VideoChatPlanetActivity.launchExchange(context, null, callerType, peerUser, ActivityStack.isForeground(), scene);
        clearPayShown();
    }

    public static void startCardLikeCall(Activity activity, MatchUser matchUser) {
        PeerUser peerUser = new PeerUser(matchUser.userId, matchUser.nickName, matchUser.avatar, matchUser.sex, matchUser.country, matchUser.age, true);
        CallType callType = null;
        String chatId = null;
        // Only free-video cards get a call type and the match's chat id. Otherwise both stay null.
        if (matchUser.isFree) {
            callType = CallType.CALL_FAKE_VIDEO;
            chatId = matchUser.chatId;
        }
        // Fixed caller type kp_card_like and request code 1000; the card's MatchUser is passed
        // along with the PeerUser built from it.
        VideoChatPlanetActivity.launchForResult(activity, "kp_card_like", peerUser, matchUser, chatId, callType, 1000);
        clearPayShown();
    }

    public static void startBabyDetailCall(Context context, PeerUser peerUser, String scene) {
        // Same as startVideoChatWithTag with the caller type fixed to kp_baby_detail.
        VideoChatPlanetActivity.launchExchange(context, null, "kp_baby_detail", peerUser, ActivityStack.isForeground(), scene);
        clearPayShown();
    }


    public static void startCalledVideo(Context context, PeerUser user) {
        // Unlike the other start methods, this one leaves the pay-state flag untouched.
        VideoChatPlanetActivity.launchExchange(context, null, "fp_called_kp", user, ActivityStack.isForeground(), "");
    }

    /**
     * The app-wide VIDEO_CHAT listener (registered by CustomMessageDispatcher): a host's call
     * (3010, body: chatId, userId and the caller's other PeerUser fields) rings as an incoming call,
     * unless the open call screen is already with that host (it takes 3010 itself); a free-video
     * offer (5201, body: FreeVideoInfo) rings as a free call from that host. Other subtypes belong to
     * the open call screen.
     */
    public static void onVideoChatMessage(BaseCustomMessage message) {
        if ("3010".equals(message.mSubType)) {
            try {
                // chatId is read with its own JSON parse; the rest of the same body fills the
                // PeerUser through Gson.
                String chatId = new JSONObject(message.mBody).optString("chatId");
                PeerUser peer = new Gson().fromJson(message.mBody, PeerUser.class);
                Activity top = ActivityStack.getTopActivity();
                if (top instanceof VideoChatPlanetActivity && !top.isFinishing()
                        && ((VideoChatPlanetActivity) top).getUserInfo().userId == peer.userId) {
                    return;
                }
                // Uses the application context, since no activity is at hand, with the chat id
                // from the body, the BEINGCALL type and the caller type kp_im_call.
                VideoChatPlanetActivity.launchIncomingCall(MeetPlanetApp.getAppContext(), chatId, peer,
                        ActivityStack.isForeground(), CallType.BEINGCALL, "kp_im_call");
            } catch (JSONException | RuntimeException e) {
                // Malformed JSON or a Gson parse error is printed, and the message is dropped
                // without ringing.
                e.printStackTrace();
            }
        } else if ("5201".equals(message.mSubType)) {
            FreeVideoInfo info = new Gson().fromJson(message.mBody, FreeVideoInfo.class);
            // Gson gives null for an empty body; such messages, and ones with no userId, are
            // ignored.
            if (info != null && info.userId != null) {
                // showAdvance and isLike are both false, and the caller type is kp_free_video.
                VideoChatPlanetActivity.requestUserAndCall(info.userId, "kp_free_video", false, false, CallType.CALL_FAKE_VIDEO);
            }
        }
    }

    private static void clearPayShown() {
        // The flag lives on the holder's shared INSTANCE, so the reset is seen app-wide.
        PayStateHolder.INSTANCE.setShown(false);
    }

}
