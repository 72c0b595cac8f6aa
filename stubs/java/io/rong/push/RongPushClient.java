// Stand-in for the RongCloud push SDK (io.rong.push; not served). No push service runs here: a push
// that the app's receiver leaves to the SDK (PushMessageReceiver) is shown as a notification under
// this stand-in's tag, and clearAllPushServiceNotifications removes those. Tapping one tells the
// app's receiver (MESSAGE_CLICKED); a click it leaves to the SDK opens the app's push activity,
// rong://<package>/push_message with the push's extra in the query parameter "extra".
package io.rong.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.service.notification.StatusBarNotification;

import io.rong.push.notification.PushMessageReceiver;

import io.rong.push.notification.PushNotificationMessage;

public final class RongPushClient {
    /**
     * There are four types in this stub, while the SDK's ConversationType also has others such as
     * CHATROOM.
     */
    public enum ConversationType { PRIVATE, GROUP, SYSTEM, PUSH_SERVICE }

    private static final String TAG = "rong_push";
    private static int nextId;

    private RongPushClient() {
    }

    /** What the SDK does with a push the app does not handle itself. */
    public static void showNotification(Context context, PushType type, PushNotificationMessage message) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        manager.createNotificationChannel(new NotificationChannel(TAG, "Push", NotificationManager.IMPORTANCE_DEFAULT));
        Intent click = new Intent(PushMessageReceiver.ACTION_CLICKED).setPackage(context.getPackageName())
                .putExtra("pushType", type).putExtra("message", message);
        manager.notify(TAG, ++nextId, new Notification.Builder(context, TAG)
                .setSmallIcon(android.R.drawable.stat_notify_chat).setContentText(message.getExtra())
                .setContentIntent(PendingIntent.getBroadcast(context, nextId, click, PendingIntent.FLAG_IMMUTABLE))
                .build());
    }

    /** What the SDK does with a click the app does not handle itself. */
    public static void openPushMessage(Context context, PushNotificationMessage message) {
        Uri data = new Uri.Builder().scheme("rong").authority(context.getPackageName()).path("push_message")
                .appendQueryParameter("extra", message.getExtra()).build();
        context.startActivity(new Intent(Intent.ACTION_VIEW, data).setPackage(context.getPackageName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static void clearAllPushServiceNotifications(Context context) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        for (StatusBarNotification shown : manager.getActiveNotifications()) {
            if (TAG.equals(shown.getTag())) manager.cancel(TAG, shown.getId());
        }
    }
}
