/*
 * Turns a received chat message into a system notification. The target id becomes both the
 * notification id and the PendingIntent request code, the stored conversation title replaces the
 * app name, and ChatManager.describe gives the text. clearNotification takes the same numeric id.
 */
package com.kk.planet.im.manager;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.kk.planet.MeetPlanetApp;
import com.kk.planet.greendao.ConversationRepository;
import com.kk.planet.greendao.ConversationEntity;
import com.kk.planet.im.ChatManager;
import com.kk.planet.im.ConversationPlanetActivity;
import com.kk.planet.im.message.CustomMessage;
import com.kk.planet.im.model.ConversationItem;
import com.kkplanet.chat.R;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

/**
 * Local notifications of received chat messages: one per host, with the host's numeric id as the
 * notification id; a tap opens that conversation (from page "NotifyMgr"). Call signals
 * (CustomMessage) show none.
 */
public final class NotifyMgr {
    private static final String CHANNEL = "im_message";

    private NotifyMgr() {
    }

    public static void showNotification(Message message) {
        if (message == null || message.getContent() == null || message.getContent() instanceof CustomMessage) return;
        int id;
        try {
            // A target id that is not a number, such as "abc", cannot be a notification id, so
            // nothing is shown; "1024" gives id 1024.
            id = Integer.parseInt(message.getTargetId());
        } catch (NumberFormatException e) {
            return;
        }
        Context context = MeetPlanetApp.getAppContext();
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // Channels exist only from Android 8.0. Creating a channel whose id already exists adds no
        // second channel, so this runs on every message.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL,
                    context.getString(R.string.tab_messages), NotificationManager.IMPORTANCE_HIGH));
        }
        Intent intent = new Intent(context, ConversationPlanetActivity.class)
                .putExtra("kp_ConversationActivity", new ConversationItem(Conversation.obtain(
                        message.getConversationType(), message.getTargetId(), null)))
                .putExtra("from_page", "NotifyMgr")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // With the host id as request code, each host has one PendingIntent, and
        // FLAG_UPDATE_CURRENT swaps in this message's conversation extras.
        PendingIntent open = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // A one-element array lets the anonymous callback change the title. The builder reads
        // title[0] when notify runs, so a title set by then is shown, otherwise the app name.
        String[] title = {context.getString(R.string.app_name)};
        ConversationRepository.loadConversation(message.getTargetId(), false, new ConversationRepository.LoadCallback() {
            @Override
            public void onLoaded(ConversationEntity entity) {
                if (entity.getTitle() != null) title[0] = entity.getTitle();
            }

            @Override
            public void onEmpty() {
            }
        });
        // Notifying with an id already in use replaces that host's earlier notification instead of
        // adding one; setAutoCancel removes it once tapped.
        manager.notify(id, new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title[0])
                .setContentText(ChatManager.describe(message.getContent()))
                .setContentIntent(open)
                .setAutoCancel(true)
                .build());
    }

    public static void clearNotification(int id) {
        MeetPlanetApp.getAppContext().getSystemService(NotificationManager.class).cancel(id);
    }
}
