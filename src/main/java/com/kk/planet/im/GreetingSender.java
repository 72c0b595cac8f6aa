/*
 * Sends a randomly chosen greeting to a user, and more generally sends a message through the IM
 * client. The static methods only forward to the single Companion instance, which holds the logic.
 * With an IM token, the greeting goes out through insertMessage after a conversation lookup.
 * Without one, it is saved in the local store through ChatManager and the lists are told to
 * refresh. Either way, a toast shows the greeting text.
 */
package com.kk.planet.im;

import android.widget.Toast;

import com.kk.planet.MeetPlanetApp;
import com.kk.planet.im.image.EventBusHelper;
import com.kk.planet.im.model.MessageType;
import com.kk.planet.network.user.UserSession;
import com.kkplanet.chat.R;

import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

import java.util.Random;

public final class GreetingSender {
   public static final GreetingSender.Companion companion = new GreetingSender.Companion();

   public static final void sendGreeting(String userId) {
      companion.sendGreeting(userId);
   }

   public static final void sendMessage(String receiverUserId, MessageContent message, boolean refreshList) {
      companion.insertMessage(receiverUserId, message, refreshList);
   }

   public static final class Companion {
      private Companion() {
      }

      public final void sendGreeting(String userId) {
         String[] hellos = MeetPlanetApp.Companion.getInstance().getResources().getStringArray(R.array.txt_hellos);
         // One greeting is chosen up front and used for both the message and the toast; nextInt
         // throws if the string array is empty.
         int index = (new Random()).nextInt(hellos.length);
         if (UserSession.hasRongCloudToken()) {
            RongIMClient.getInstance().getConversation(Conversation.ConversationType.PRIVATE, userId, new RongIMClient.ResultCallback<Conversation>() {
               @Override
               public void onSuccess(Conversation conversation) {
                  TextMessage textMessage = TextMessage.obtain(hellos[index]);
                  companion.insertMessage(userId, textMessage, true);
                  Toast.makeText(MeetPlanetApp.Companion.getInstance(), hellos[index], Toast.LENGTH_SHORT).show();
               }

               @Override
               public void onError(RongIMClient.ErrorCode errorCode) {
                  // The greeting does not need the conversation: it goes out all the same
                  onSuccess(null);
               }
            });
         } else {
            // Without an IM token the greeting is only stored locally
            ChatManager.saveMessage(MessageType.TEXT, true, userId, hellos[index]);
            EventBusHelper.post(1);
            EventBusHelper.post(2);
            Toast.makeText(MeetPlanetApp.Companion.getInstance(), hellos[index], Toast.LENGTH_SHORT).show();
         }

      }

      /**
       * Sends through the IM client and ignores every send callback, so a failed send goes
       * unreported. With refreshList set, only event 1 is posted, right after the send call rather
       * than when the send completes.
       */
      public final void insertMessage(String receiverUserId, MessageContent message, boolean refreshList) {
         RongIMClient.getInstance().sendMessage(Message.obtain(receiverUserId, Conversation.ConversationType.PRIVATE, message), null, null, new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message message) {
            }

            @Override
            public void onSuccess(Message message) {
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
            }
         });
         if (refreshList) {
            EventBusHelper.post(1);
         }

      }
   }
}
