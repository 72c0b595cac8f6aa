/*
 * Decides, for each arriving push notification, whether to return true or false to the push SDK.
 * Notifications that are not PUSH_SERVICE return true, as does any notification that arrives while
 * PushSwitch is enabled, while a video chat screen is on top, or while the app is in the
 * foreground. Only a PUSH_SERVICE notification with the switch off, no video chat on top and the
 * app in the background returns false. Clicks always return false, and third-party push state
 * changes are only logged.
 */
package com.kk.planet.im;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.kk.planet.ui.videochat.VideoChatPlanetActivity;
import com.kk.planet.utils.ActivityStack;
import com.kk.planet.utils.AppLogger;

import io.rong.push.PushType;
import io.rong.push.RongPushClient;
import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;

import org.json.JSONObject;

public class PlanetPushMessageReceiver extends PushMessageReceiver {

    @Override
    public boolean onNotificationMessageArrived(
            Context context, PushType pushType, PushNotificationMessage message) {
        // Logs the whole notification, serialized with Gson, before any filtering.
        AppLogger.d(
                "RongIMPush",
                "onNotificationMessageArrived -> pushType = "
                        + pushType.getName()
                        + " , message = "
                        + new Gson().toJson(message));

        if (message.getConversationType() != RongPushClient.ConversationType.PUSH_SERVICE) {
            return true;
        }

        if (PushSwitch.isEnabled() || isVideoChatForeground()) {
            return true;
        }

        // 当前应用是否在前台
        if (ActivityStack.isAppInForeground()) {
            // The extra is JSON whose "message" field is itself a JSON string carrying "domain".
            // Any parse error is caught and printed, and the method returns true either way.
            String extra = message.getExtra();

            try {
                if (!TextUtils.isEmpty(extra)) {
                    JSONObject jsonObject = new JSONObject(extra);
                    String msgtmp = jsonObject.optString("message", "");
                    JSONObject messageObj = new JSONObject(msgtmp);
                    String domain = messageObj.optString("domain");
                    "ORDER".equals(domain);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        return false;
    }

    @Override
    public boolean onNotificationMessageClicked(
            Context context, PushType pushType, PushNotificationMessage message) {
        return false;
    }

    @Override
    public void onThirdPartyPushState(PushType pushType, String action, long resultCode) {
        super.onThirdPartyPushState(pushType, action, resultCode);
        AppLogger.d(
                "RongIMPush",
                "onThirdPartyPushState -> pushType = "
                        + pushType.getName()
                        + " , action = "
                        + action
                        + " , resultCode = "
                        + resultCode);
    }

    /**
     * True only when ActivityStack reports VideoChatPlanetActivity as the top activity.
     */
    private boolean isVideoChatForeground() {
        return ActivityStack.getTopActivity() instanceof VideoChatPlanetActivity;
    }
}
