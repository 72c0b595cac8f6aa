// Stand-in for the RongCloud push SDK (io.rong.push; not served). No push service runs here: a push
// that the app's receiver leaves to the SDK (PushMessageReceiver) is shown as a notification under
// this stand-in's tag, and clearAllPushServiceNotifications removes those.
package io.rong.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.service.notification.StatusBarNotification;

import io.rong.push.notification.PushNotificationMessage;

public final class RongPushClient {
    public enum ConversationType { PRIVATE, GROUP, SYSTEM, PUSH_SERVICE }

    private static final String TAG = "rong_push";
    private static int nextId;

    private RongPushClient() {
    }

    /** What the SDK does with a push the app does not handle itself. */
    public static void showNotification(Context context, PushNotificationMessage message) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        manager.createNotificationChannel(new NotificationChannel(TAG, "Push", NotificationManager.IMPORTANCE_DEFAULT));
        manager.notify(TAG, ++nextId, new Notification.Builder(context, TAG)
                .setSmallIcon(android.R.drawable.stat_notify_chat).setContentText(message.getExtra()).build());
    }

    public static void clearAllPushServiceNotifications(Context context) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        for (StatusBarNotification shown : manager.getActiveNotifications()) {
            if (TAG.equals(shown.getTag())) manager.cancel(TAG, shown.getId());
        }
    }
}
