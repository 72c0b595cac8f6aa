/*
 * Tests the chat screen for one host, opened from an Intent that carries a ConversationItem and
 * the page it came from. It covers history paging and read marks, the input area and reply button
 * by VIP status, sending, failure and resending, the scripted reply to a call request, media rows,
 * and the emoji and gift panels. The helpers build the screen and drain the main looper, read the
 * adapter's message list, and fetch a view from a row after scrolling, so that the row's holder is
 * bound. The IM unread count is read through the client's callback, which runs during the looper
 * drain.
 */
package com.kk.planet.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.kk.planet.AppTestRunner;
import com.kk.planet.TestEnv;
import com.kk.planet.im.message.ImCustomMessage;
import com.kk.planet.im.model.ConversationItem;
import com.kk.planet.im.model.MessageType;
import com.kk.planet.network.user.UserSession;
import com.kk.planet.stubserver.State;
import com.kk.planet.ui.MainPlanetActivity;
import com.kk.planet.ui.PlayPlanetActivity;
import com.kk.planet.ui.baby.BabyInfoPlanetActivity;
import com.kk.planet.ui.baby.ImagePreviewPlanetActivity;
import com.kk.planet.ui.guide.MEContainerPlanetActivity;
import com.kk.planet.ui.videochat.VideoChatPlanetActivity;
import com.kkplanet.chat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

/** J29-J32: the chat screen of one host. */
@RunWith(AppTestRunner.class)
public class ConversationPlanetActivityTest {

    /**
     * from_page changes behaviour: back from a chat opened with NotifyMgr starts the main screen.
     */
    private ConversationPlanetActivity open(String hostId, String fromPage) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConversationPlanetActivity.class)
                .putExtra("kp_ConversationActivity", new ConversationItem(Conversation.obtain(Conversation.ConversationType.PRIVATE, hostId, null)))
                .putExtra("from_page", fromPage);
        ConversationPlanetActivity chat = Robolectric.buildActivity(ConversationPlanetActivity.class, intent).setup().get();
        idle();
        return chat;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<Message> shown(ConversationPlanetActivity chat) {
        // Reads the adapter's data rather than the views, so messages scrolled off screen are
        // counted too.
        return ((com.kk.planet.im.adapter.ChatMessageAdapter) ((RecyclerView) chat.findViewById(R.id.rv_chat_list)).getAdapter()).getData();
    }

    private static String text(Message message) {
        return ChatManager.describe(message.getContent());
    }

    private static View row(ConversationPlanetActivity chat, int position, int viewId) {
        RecyclerView list = chat.findViewById(R.id.rv_chat_list);
        // Scrolling and then idling lays the position out, so its view holder is not null when
        // read.
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId);
    }

    private static int imUnread() {
        // Stays -1 if onError runs, or if the callback has not fired by the end of the drain.
        int[] unread = {-1};
        RongIMClient.getInstance().getTotalUnreadCount(new RongIMClient.ResultCallback<Integer>() {
            @Override
            public void onSuccess(Integer count) {
                unread[0] = count;
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
        idle();
        return unread[0];
    }

    @Test
    public void historyPagesOfFortyWithLocalMessagesReadMarksLiveMessagesAndBackToMain() throws Exception {
        ImSession.signIn(true);
        State.User host = ImSession.host(0);
        // Delivers 41 IM messages, m0 to m40, followed by one local message.
        for (int i = 0; i <= 40; i++) RongIMClient.getInstance().deliver(host.id, TextMessage.obtain("m" + i));
        ChatManager.saveMessage(MessageType.SEDUCE_TEXT, false, host.id, "local");
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        idle();
        // All of those messages give a single notification for the host.
        assertEquals(1, notifications.getActiveNotifications().length);
        ConversationPlanetActivity chat = open(host.id, "NotifyMgr");
        // Opening the chat clears that notification.
        assertEquals(0, notifications.getActiveNotifications().length);
        TestEnv.await(() -> host.nickName.equals(((TextView) chat.findViewById(R.id.common_toolbar_title)).getText().toString()));
        // The first page holds the newest 40 IM messages, m1 to m40; m0 and the local message are
        // left for paging.
        assertEquals(40, shown(chat).size());
        assertEquals("m40", text(shown(chat).get(39)));
        // Opening the chat marks the host's messages read in both the IM count and the app's
        // count.
        assertEquals(0, imUnread());
        assertEquals(0, ChatManager.getTotalUnreadCount());

        chat.onRefresh();
        idle();
        // The older page is placed ahead of m1, with the local message first and then m0.
        assertEquals(Arrays.asList("local", "m0", "m1"), Arrays.asList(text(shown(chat).get(0)), text(shown(chat).get(1)), text(shown(chat).get(2))));

        RongIMClient.getInstance().deliver(host.id, TextMessage.obtain("live"));
        RongIMClient.getInstance().deliver(ImSession.host(1).id, TextMessage.obtain("other"));
        idle();
        // Only the live message for this host joins the list, taking it from 42 to 43; the other
        // host's message stays unread, which gives an IM unread count of 1.
        assertEquals(43, shown(chat).size());
        assertEquals("live", text(shown(chat).get(42)));
        assertEquals(1, imUnread());

        // Back from a chat opened with NotifyMgr starts MainPlanetActivity and finishes the chat.
        chat.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent main = shadowOf(chat).getNextStartedActivity();
        assertEquals(MainPlanetActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(chat.isFinishing());
    }

    @Test
    public void userWithoutVipSeesNoInputAndReplyButtonOpensVip() throws Exception {
        ImSession.signIn(false);
        ConversationPlanetActivity chat = open(ImSession.host(0).id, "kp_m_im");
        // Without VIP the edit layout is gone, and the reply button starts the page container
        // instead.
        assertEquals(View.GONE, chat.findViewById(R.id.layout_edit).getVisibility());
        chat.findViewById(R.id.reply_and_ask_btn).performClick();
        assertEquals(MEContainerPlanetActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void vipSendsTextResendsFailedOneAndCallMeGetsScriptedReply() throws Exception {
        State.User me = ImSession.signIn(true);
        State.User host = ImSession.host(0);
        String[] callMe = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.txt_callme);
        // The host's message occupies row 0, so the user's own message lands in row 1.
        RongIMClient.getInstance().deliver(host.id, TextMessage.obtain(callMe[0]));
        ConversationPlanetActivity chat = open(host.id, "kp_m_im");
        assertEquals(View.VISIBLE, chat.findViewById(R.id.layout_edit).getVisibility());

        // With the client disconnected, the send fails and the row shows its failure icon.
        RongIMClient.getInstance().disconnect();
        ((EditText) chat.findViewById(R.id.conversation_edt)).setText("call me now");
        chat.findViewById(R.id.conversation_send).performClick();
        idle();
        assertEquals(Message.SentStatus.FAILED, shown(chat).get(1).getSentStatus());
        View fail = row(chat, 1, R.id.chat_item_fail);
        assertEquals(View.VISIBLE, fail.getVisibility());

        // After reconnecting with the user's token, tapping the icon resends in place: the list
        // still holds two messages, and the second is now SENT.
        ChatManager.connect(me.imToken);
        idle();
        fail.performClick();
        idle();
        assertEquals(2, shown(chat).size());
        assertEquals(Message.SentStatus.SENT, shown(chat).get(1).getSentStatus());

        // After 60 seconds a third message arrives, received rather than sent, and taken from the
        // txt_callme set.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(3, shown(chat).size());
        assertTrue(Arrays.asList(callMe).contains(text(shown(chat).get(2))));
        assertEquals(Message.MessageDirection.RECEIVE, shown(chat).get(2).getMessageDirection());
    }

    @Test
    public void mediaMessagesPlayAndOpenTheirScreens() throws Exception {
        ImSession.signIn(true);
        State.User host = ImSession.host(0);
        RongIMClient im = RongIMClient.getInstance();
        im.deliver(host.id, new ImCustomMessage("SEDUCE", "7004", "{\"url\":\"http://127.0.0.1/v.m4a\",\"duration\":3}"));
        im.deliver(host.id, new ImCustomMessage("SEDUCE", "7005", "http://127.0.0.1/p.jpg"));
        im.deliver(host.id, new ImCustomMessage("SEDUCE", "7001", "{\"content\":\"http://127.0.0.1/v.mp4\",\"image\":\"http://127.0.0.1/c.jpg\"}"));
        im.deliver(host.id, new ImCustomMessage("SEDUCE", "7002", "missed"));
        // Gives the audio URL a 3000 ms duration, overriding the blank info the reset provides.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1/v.m4a"), new ShadowMediaPlayer.MediaInfo(3000, 0));
        ConversationPlanetActivity chat = open(host.id, "kp_m_im");

        // The four deliveries fill rows 0 to 3 in order; the first tap on the audio row starts its
        // animation and the second tap stops it.
        row(chat, 0, R.id.chat_item_audio_layout_content).performClick();
        assertTrue(row(chat, 0, R.id.chat_item_audio_img).getBackground() instanceof AnimationDrawable);
        row(chat, 0, R.id.chat_item_audio_layout_content).performClick();
        assertFalse(row(chat, 0, R.id.chat_item_audio_img).getBackground() instanceof AnimationDrawable);

        row(chat, 1, R.id.chat_item_content_image).performClick();
        assertEquals(ImagePreviewPlanetActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
        row(chat, 2, R.id.chat_item_content_video).performClick();
        Intent play = shadowOf(chat).getNextStartedActivity();
        assertEquals(PlayPlanetActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("http://127.0.0.1/v.mp4", play.getStringExtra("url"));
        // Tapping the header of a received row opens the host's profile screen.
        row(chat, 2, R.id.chat_item_header).performClick();
        assertEquals(BabyInfoPlanetActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
        row(chat, 3, R.id.btn_action).performClick();
        // The call screen is started through the application, not the chat, and is polled for.
        Intent call = TestEnv.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(VideoChatPlanetActivity.class.getName(), call.getComponent().getClassName());
    }

    @Test
    public void emojiAndGiftPanelsToggleAndGiftIsSentToHost() throws Exception {
        State.User me = ImSession.signIn(true);
        State.User host = ImSession.host(0);
        ConversationPlanetActivity chat = open(host.id, "kp_m_im");
        View panel = chat.findViewById(R.id.panel_root);
        LinearLayout emoji = chat.findViewById(R.id.rl_emotion), gifts = chat.findViewById(R.id.rl_gift);
        chat.findViewById(R.id.conversation_emoji).performClick();
        // The emoji button shows the panel root.
        assertEquals(View.VISIBLE, panel.getVisibility());
        ((LinearLayout) emoji.getChildAt(0)).getChildAt(0).performClick();
        // Tapping the first emoji puts it into the empty input.
        assertEquals("😀", ((EditText) chat.findViewById(R.id.conversation_edt)).getText().toString());

        chat.findViewById(R.id.conversation_gift).performClick();
        // Switching to gifts hides the emoji grid; the gift items fill in once they are loaded.
        assertEquals(View.GONE, emoji.getVisibility());
        TestEnv.await(() -> gifts.getChildCount() > 0);
        // Refused by the server for want of coins.
        gifts.getChildAt(0).performClick();
        TestEnv.await(() -> chat.getString(R.string.send_gift_failed_no_coin).equals(ShadowToast.getTextOfLatestToast()));

        // The balance is raised on both the server record and the session, so both sides allow the
        // gift.
        me.balance = 1000;
        UserSession.setBalance(1000);
        gifts.getChildAt(0).performClick();
        TestEnv.await(() -> !host.giftsReceived.isEmpty());
        TestEnv.await(() -> chat.getString(R.string.im_gift_sent).equals(ShadowToast.getTextOfLatestToast()));
        // The balance falls after the gift is sent.
        assertTrue(UserSession.getBalance() < 1000);

        chat.findViewById(R.id.conversation_gift).performClick();
        // A second tap on the gift button closes the whole panel.
        assertEquals(View.GONE, panel.getVisibility());
    }
}
