/*
 * Tests app-wide IM behaviour under Robolectric. Messages delivered through RongIMClient.deliver
 * must raise a notification and reach custom-message listeners, but only while a user is signed
 * in. A VIP user info fetch must store an IM token and connect with it. The ImSeduceManager
 * controller must produce a video offer and scripted host messages on its timers, and must stop at
 * a daily count. Each test signs in through ImSession, moves the main looper's clock with idleFor,
 * and inspects notifications, started activities, preferences and the stub server's user records.
 */
package com.kk.planet.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.kk.planet.AppTestRunner;
import com.kk.planet.TestEnv;
import com.kk.planet.im.message.CustomMessage;
import com.kk.planet.im.model.ConversationParams;
import com.kk.planet.network.user.UserSession;
import com.kk.planet.prefs.PrefsStore;
import com.kk.planet.stubserver.State;
import com.kk.planet.ui.UserInfoManager;
import com.kk.planet.ui.videochat.VideoChatPlanetActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;

import kotlin.Unit;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.rong.imlib.RongIMClient;
import io.rong.message.TextMessage;

/** J33-J35: messages received app-wide, the IM connection and its token, the hosts' scripted messages. */
@RunWith(AppTestRunner.class)
public class ChatRoutingTest {

    private static ShadowNotificationManager notifications() {
        // Robolectric's shadow of the app's NotificationManager, used to count and fetch posted
        // notifications.
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class));
    }

    private static void idleFor(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    @Test
    public void receivedMessageNotifiesOpensChatAndCustomOnesGoToTheirDomainWhileLoggedIn() throws Exception {
        ImSession.signIn(true);
        State.User host = ImSession.host(0);
        List<String> gifts = new ArrayList<>();
        // Records the sub-type of each GIFT message that reaches the dispatcher.
        CustomMessageDispatcher.getInstance().addListener("GIFT", (domain, message) -> gifts.add(message.mSubType));

        RongIMClient.getInstance().deliver(host.id, TextMessage.obtain("Hi!"));
        RongIMClient.getInstance().deliver(host.id, new CustomMessage("GIFT", "1002", "{}"));
        idleFor(Duration.ofSeconds(1));
        // The notification is looked up by the host's numeric id; a count of 1 also shows that the
        // GIFT message raised none of its own.
        Notification shown = notifications().getNotification(Integer.parseInt(host.id));
        assertEquals("Hi!", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(1, notifications().size());
        // The notification's saved Intent must open the chat with that host, tagged as coming from
        // NotifyMgr.
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(host.id, open.<ConversationParams>getParcelableExtra("kp_ConversationActivity").getTargetId());
        assertEquals("NotifyMgr", open.getStringExtra("from_page"));
        assertEquals(List.of("1002"), gifts);

        // Signing out by clearing the session user means the same GIFT message must no longer
        // reach the listener, leaving one entry.
        UserSession.updateUserInfo(null);
        RongIMClient.getInstance().deliver(host.id, new CustomMessage("GIFT", "1002", "{}"));
        idleFor(Duration.ofSeconds(1));
        assertEquals(1, gifts.size());
    }

    @Test
    public void onlyVipUserWithoutImTokenRegistersOneAndConnects() throws Exception {
        State.User me = ImSession.signIn(false);
        boolean[] fetched = {false};
        // Only the first callback, which receives the balance, sets the flag, so await below waits
        // for a successful fetch.
        UserInfoManager.obtain().fetchUserInfo(balance -> {
            fetched[0] = true;
            return Unit.INSTANCE;
        }, () -> Unit.INSTANCE);
        TestEnv.await(() -> fetched[0]);
        idleFor(Duration.ofSeconds(1));
        // A user without VIP gets no token from the fetch.
        assertFalse(UserSession.hasRongCloudToken());

        // A day of VIP on the server record, followed by a fresh fetch, must store the server's
        // imToken in the session.
        me.vipTime = System.currentTimeMillis() + 86_400_000;
        UserInfoManager.obtain().fetchUserInfoDefault();
        TestEnv.await(UserSession::hasRongCloudToken);
        assertEquals(me.imToken, UserSession.getRongCloudToken());
        idleFor(Duration.ofSeconds(1));
        RongIMClient.getInstance().deliver(ImSession.host(0).id, TextMessage.obtain("now connected"));
        idleFor(Duration.ofSeconds(1));
        // A notification proves that the connection made with the new token delivers messages.
        assertEquals(1, notifications().size());
    }

    @Test
    public void guestWithoutImTokenGetsHostScriptsLocallyAndFreeVideoOfferRings() throws Exception {
        State.User me = ImSession.signIn(false);
        assertFalse(UserSession.hasRongCloudToken());
        // The offer cache is keyed by user id; a length above 2 means more than an empty list []
        // is stored.
        String cache = "kp_k_free_video_" + me.id;
        // The controller and the static flag both outlive tests, so each is reset before starting.
        ImSeduceManager.controller.reset();
        TestEnv.setStatic(ImSeduceManager.class, "requesting", false);
        ImSeduceManager.controller.start();
        TestEnv.await(() -> PrefsStore.getStringPref(cache, "").length() > 2);
        // The first offer rings after its interval, a minute
        idleFor(Duration.ofSeconds(60));
        // The offer starts the video call screen through the application, not through an activity.
        Intent call = TestEnv.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(VideoChatPlanetActivity.class.getName(), call.getComponent().getClassName());

        // After 21 more minutes, await steps the clock 20 s per round until one conversation holds
        // two unread messages.
        idleFor(Duration.ofMinutes(21));
        TestEnv.await(() -> {
            idleFor(Duration.ofSeconds(20));
            return ChatManager.getConversationList().size() == 1 && ChatManager.getTotalUnreadCount() == 2;
        });
        ConversationParams chat = ChatManager.getConversationList().get(0);
        State.User host = TestEnv.server().state().users.get(chat.getTargetId());
        // The server counts one script sent to that host for this user, and the app counts one
        // round in its preferences.
        assertEquals(Integer.valueOf(1), me.scripts.get(host.id));
        assertNotNull(notifications().getNotification(Integer.parseInt(host.id)));
        assertEquals(1, PrefsStore.getIntPref("seduce_msg_count", 0));

        // The offer cache ends as an empty list.
        assertEquals("[]", PrefsStore.getStringPref(cache, ""));
        // Stops the controller so its timers do not fire in later tests.
        ImSeduceManager.controller.reset();
    }

    @Test
    public void noRoundPastTheDailyMaximum() throws Exception {
        State.User me = ImSession.signIn(false);
        // With 6 rounds already counted, the test expects no round to start.
        PrefsStore.putIntPref("seduce_msg_count", 6);
        // Requests run on the thread that makes them: answered once that thread is idle
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        try {
            ImSeduceManager.controller.reset();
            ImSeduceManager.controller.start();
            idleFor(Duration.ofMinutes(35));
            // ImSeduceManager posts to its own handler, so that handler's looper is idled as well.
            shadowOf(ImSeduceManager.handler.getLooper()).idle();
            // An empty script map on the server record means no round reached the server.
            assertTrue(me.scripts.isEmpty());
        } finally {
            // Restoring RxJava's schedulers in finally keeps the trampoline out of later tests,
            // even when an assertion fails.
            RxJavaPlugins.reset();
            ImSeduceManager.controller.reset();
        }
    }
}
