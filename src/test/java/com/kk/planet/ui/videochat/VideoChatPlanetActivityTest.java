/*
 * Tests the call screen end to end against the stub server and the shadowed IM and RTC clients,
 * and provides the static helpers VideoInteractFragmentTest imports. hostCalls and hostSends play
 * the host's side: the first puts a chat into the server state, and both deliver IM custom
 * messages and then idle the main looper so the app handles them at once. open and close drive one
 * screen's lifecycle through the static controller. liveCall chains these into a joined call with
 * the host in the RTC channel. The tests cover outgoing and incoming calls, server refusals, the
 * no-answer timeout, quiet hours, free calls and hang-ups.
 */
package com.kk.planet.ui.videochat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kk.planet.AppTestRunner;
import com.kk.planet.TestEnv;
import com.kk.planet.im.message.CustomMessage;
import com.kk.planet.network.model.BabyItem;
import com.kk.planet.network.user.UserSession;
import com.kk.planet.stubserver.State;
import com.kk.planet.ui.VideoChatLauncher;
import com.kk.planet.ui.baby.BabyInfoPlanetActivity;
import com.kk.planet.ui.guide.MEContainerPlanetActivity;
import com.kk.planet.ui.my.WalletFragment;
import com.kk.planet.utils.ActivityStack;
import com.kkplanet.chat.R;

import io.agora.rtc.RtcEngine;
import io.rong.imlib.RongIMClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;

/** J19-J21, J26, J59: the call screen, placed by the user or rung by a host's IM call. */
@RunWith(AppTestRunner.class)
public class VideoChatPlanetActivityTest {
    private State state;
    private State.User me;
    private State.User host;

    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
        // Zeroed so a count left by earlier tests does not carry over; the quiet-hours test
        // depends on how many screens count as started.
        TestEnv.setStatic(ActivityStack.class, "startedCount", 0);
        me = TestEnv.makeVip(TestEnv.signInUnpaidGuest());
        // Runs the tasks queued by sign-in before the server state is read and cleared.
        idle();
        state = TestEnv.server().state();
        state.chats.clear();
        // Drains the application's queue of started intents, so started() in a test returns only
        // intents from that test.
        while (started() != null) {
            // Screens started by the tests before.
        }
        // With 300 coins calls go through; serverRefusalsCloseTheCallOrAskForCoins drops it to 10
        // to get the payment-needed reply.
        me.balance = 300;
        host = TestEnv.user("Lina");
    }

    static void idle() {
        // idle runs whatever is already due on the paused main looper without moving its clock;
        // idleFor also advances the clock, so timed callbacks such as timeouts fire.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** A call the host places to the user on the server, then rings by IM (3010). */
    static State.Chat hostCalls(State state, State.User host, State.User me) {
        State.Chat chat = new State.Chat();
        // nanoTime keeps ids distinct when one test rings several times.
        chat.id = "in" + System.nanoTime();
        chat.from = host.id;
        chat.to = me.id;
        state.chats.put(chat.id, chat);
        // The body carries the chat id so that the app, on answering, acts on the chat just stored
        // on the server.
        hostSends(host, "VIDEO_CHAT", "3010", "{\"chatId\":\"" + chat.id + "\",\"userId\":" + host.id
                + ",\"avatarUrl\":\"\",\"nickname\":\"" + host.nickName + "\",\"bio\":\"" + host.country + "\",\"age\":" + host.age + "}");
        return chat;
    }

    static Intent started() {
        // Pops the next intent started through the application, or null when none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** J19 up to the live call, for the tests of the live call. */
    static VideoChatPlanetActivity liveCall(State state, State.User host, State.User me) throws Exception {
        VideoChatPlanetActivity call = open(new Intent(RuntimeEnvironment.getApplication(), VideoChatPlanetActivity.class)
                .putExtra("k_initator", true).putExtra("key_from", "kp_baby_detail")
                .putExtra("key_peeruser", new PeerUser(Long.parseLong(host.id), host.nickName, "", 1, host.country, host.age, true)));
        // Waits until the app has created the chat on the server and stored its id.
        TestEnv.await(() -> call.callViewModel.getChatId());
        // After this message the server marks the chat joined, which the next await checks.
        hostSends(host, "VIDEO_CHAT", "3011", "");
        State.Chat chat = state.chats.get(call.callViewModel.getChatId());
        TestEnv.await(() -> "joined".equals(chat.state));
        // Puts the host into the RTC channel under its numeric id; two seconds of idle let the
        // screen switch to the live layout.
        RtcEngine.simulateRemoteJoin(Integer.parseInt(host.id));
        idleFor(2);
        return call;
    }

    /** The host's side of the call, as the IM server hands it on. */
    public static void hostSends(State.User host, String domain, String subType, String body) {
        RongIMClient.getInstance().deliver(host.id, new CustomMessage(domain, subType, body));
        idle();
    }

    /** A free call shows the host's video where a live call shows the peer's. */
    public static boolean hostVideoShown(VideoChatPlanetActivity call) {
        ViewGroup large = call.findViewById(R.id.flayout_large_container);
        // True only when the large container is shown and its first child is a TextureView.
        return large.isShown() && large.getChildAt(0) instanceof TextureView;
    }

    /** Starts the screen the app asked for. */
    public static VideoChatPlanetActivity open(Intent intent) {
        // Kept in the static field so close acts on this same screen; opening another screen
        // replaces it.
        screen = Robolectric.buildActivity(VideoChatPlanetActivity.class, intent).setup();
        return screen.get();
    }

    static ActivityController<VideoChatPlanetActivity> screen;

    /** What Android does to a finishing screen. */
    public static void close() {
        // Idling after destroy lets the teardown's posted work, such as telling the server, run
        // before the caller asserts.
        screen.pause().stop().destroy();
        idle();
    }

    private Intent callFromProfile() {
        BabyItem item = new BabyItem();
        item.userId = host.id;
        item.name = host.nickName;
        item.avatar = host.avatar;
        item.status = "online";
        Intent profile = new Intent(RuntimeEnvironment.getApplication(), BabyInfoPlanetActivity.class)
                .putExtra("baby", item).putExtra("from", "kp_baby_list");
        BabyInfoPlanetActivity page = Robolectric.buildActivity(BabyInfoPlanetActivity.class, profile).setup().get();
        page.findViewById(com.kk.planet.ResourceIds.video_chat).performClick();
        // Returns the intent the profile's video-chat button starts, for open to launch.
        return shadowOf(page).getNextStartedActivity();
    }

    @Test
    public void outgoingCallFromProfileGoesLiveWhenHostAccepts() throws Exception {
        VideoChatPlanetActivity call = open(callFromProfile());
        assertEquals(host.nickName, ((TextView) call.findViewById(R.id.tv_name)).getText().toString());
        // setUp cleared the chats, so the only chat sent from the user is this call's.
        State.Chat chat = TestEnv.await(() -> state.chats.values().stream()
                .filter(c -> me.id.equals(c.from)).findFirst().orElse(null));
        assertEquals(host.id, chat.to);
        assertEquals(View.VISIBLE, call.findViewById(R.id.wave_view).getVisibility());
        TestEnv.await(() -> chat.id.equals(call.callViewModel.getChatId()));

        hostSends(host, "VIDEO_CHAT", "3011", "");
        TestEnv.await(() -> "joined".equals(chat.state));
        assertTrue(call.joined);
        assertEquals(View.GONE, call.findViewById(R.id.layer_calling).getVisibility());
        assertTrue(call.getSupportFragmentManager().findFragmentById(R.id.fgmt_interact).isVisible());
    }

    @Test
    public void serverRefusalsCloseTheCallOrAskForCoins() throws Exception {
        State.User offline = TestEnv.user("Nora");
        State.User busy = TestEnv.user("Maya");
        // Each row pairs a peer with the toast its refusal must show; the stub server refuses the
        // first as offline and the second as busy.
        for (Object[] c : new Object[][]{{offline, R.string.call_fail_peer_offline}, {busy, R.string.call_fail_peer_busy}}) {
            VideoChatPlanetActivity call = outgoing((State.User) c[0]);
            TestEnv.await(call::isFinishing);
            assertEquals(call.getString((int) c[1]), ShadowToast.getTextOfLatestToast());
        }
        // Payment needed: the screen waits 2 s, then the wallet opens and the screen closes.
        me.balance = 10;
        VideoChatPlanetActivity poor = outgoing(host);
        // After one second the screen is still open; the await then idles one more second per poll
        // so the 2 s wait can pass.
        idleFor(1);
        TestEnv.await(() -> { idleFor(1); return poor.isFinishing(); });
        assertEquals(MEContainerPlanetActivity.class.getName(), shadowOf(poor).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // The day's call limit.
        me.balance = 300;
        // Thirty ended chats from the user to the host fill the day's limit; the unchanged count
        // after the refusal shows no new chat was created.
        for (int i = 0; i < 30; i++) {
            State.Chat old = new State.Chat();
            old.id = "old" + i;
            old.from = me.id;
            old.to = host.id;
            old.state = "ended";
            state.chats.put(old.id, old);
        }
        int chats = state.chats.size();
        VideoChatPlanetActivity limited = outgoing(host);
        TestEnv.await(limited::isFinishing);
        assertEquals(chats, state.chats.size());
    }

    private VideoChatPlanetActivity outgoing(State.User peer) {
        VideoChatLauncher.startVideoChat(RuntimeEnvironment.getApplication(), "kp_baby_list",
                new PeerUser(Long.parseLong(peer.id), peer.nickName, "", 1, peer.country, peer.age, true));
        return open(started());
    }

    @Test
    public void unansweredCallTimesOutAfter40SecondsAndTellsTheHost() throws Exception {
        VideoChatPlanetActivity call = outgoing(host);
        TestEnv.await(() -> call.callViewModel.getChatId());
        // At 30 s the call still rings; 10 more seconds reach the 40 s timeout.
        idleFor(30);
        assertFalse(call.isFinishing());
        idleFor(10);
        assertTrue(call.isFinishing());
        assertEquals(call.getString(R.string.no_one_answers), ShadowToast.getTextOfLatestToast());
        close();
        State.Chat chat = state.chats.get(call.callViewModel.getChatId());
        // The chat's reason is awaited only after close, since the server is told during teardown.
        TestEnv.await(() -> "timeout".equals(chat.reason));
    }

    @Test
    public void incomingCallRingsAndIsAnswered() throws Exception {
        State.Chat chat = hostCalls(state, host, me);
        VideoChatPlanetActivity call = open(started());
        assertEquals(View.VISIBLE, call.findViewById(R.id.imv_call_accept).getVisibility());
        // Ringing vibrates the device, checked through the shadowed vibrator service.
        assertTrue(shadowOf((android.os.Vibrator) call.getSystemService(android.content.Context.VIBRATOR_SERVICE)).isVibrating());
        call.findViewById(R.id.imv_call_accept).performClick();
        TestEnv.await(() -> call.joined);
        assertEquals("joined", chat.state);
    }

    @Test
    public void incomingCallDeclinedCancelledOrTimedOutByHostCloses() throws Exception {
        State.Chat chat = hostCalls(state, host, me);
        VideoChatPlanetActivity declined = open(started());
        declined.findViewById(R.id.imv_call_reject).performClick();
        TestEnv.await(() -> "refused".equals(chat.state));
        TestEnv.await(declined::isFinishing);
        // Each subtype arrives while a fresh incoming screen rings; hostSends idles, so the screen
        // must already be finishing when the assertion runs.
        for (String subType : new String[]{"3013", "3001"}) {
            hostCalls(state, host, me);
            VideoChatPlanetActivity call = open(started());
            hostSends(host, "VIDEO_CHAT", subType, "");
            assertTrue(call.isFinishing());
        }
    }

    @Test
    public void quietHoursHoldBackACallOnlyWhileTheAppIsInTheBackground() throws Exception {
        // The quiet window runs from the current hour to the next, so now always falls in it; % 24
        // wraps the end, so 23 gives 0.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        UserSession.setCustomTimeDuration(true);
        UserSession.setOrderStartHour(hour);
        UserSession.setOrderStartMinute(0);
        UserSession.setOrderEndHour((hour + 1) % 24);
        UserSession.setOrderEndMinute(0);
        try {
            hostCalls(state, host, me);
            // With no screen of the app started, the ring is held back; once a main screen is set
            // up, the same ring starts the call screen.
            assertNull(started());
            Robolectric.buildActivity(com.kk.planet.ui.MainPlanetActivity.class).setup();
            hostCalls(state, host, me);
            assertEquals(VideoChatPlanetActivity.class.getName(), started().getComponent().getClassName());
        } finally {
            // Custom hours are turned off in finally so a failed assertion does not leave quiet
            // hours on for other tests.
            UserSession.setCustomTimeDuration(false);
        }
    }

    @Test
    public void freeVideoOfferRingsAsAFreeCallThatEndsAfter20Seconds() throws Exception {
        State.User fake = TestEnv.user("Aiko");
        hostSends(fake, "VIDEO_CHAT", "5201", "{\"id\":\"fcv1\",\"interval\":\"60\",\"userId\":\"" + fake.id + "\"}");
        // The offer starts the screen only after it is processed, so the started intent is awaited
        // rather than read once.
        VideoChatPlanetActivity call = open(TestEnv.await(VideoChatPlanetActivityTest::started));
        assertEquals(View.VISIBLE, call.findViewById(R.id.tv_freecall_tip).getVisibility());
        call.findViewById(R.id.imv_call_accept).performClick();
        // Accepting records the offering user in the server's freeVideos for the user.
        TestEnv.await(() -> me.freeVideos.contains(fake.id));
        TestEnv.await(() -> hostVideoShown(call));
        // Idling 19 s and then 1 s pins the end at exactly 20 s.
        idleFor(19);
        assertFalse(call.isFinishing());
        idleFor(1);
        assertTrue(call.isFinishing());
        close();
        // The wallet is started for result from the call screen once the free call ends.
        Intent wallet = shadowOf(call).getNextStartedActivityForResult().intent;
        assertEquals(MEContainerPlanetActivity.class.getName(), wallet.getComponent().getClassName());
        assertEquals(WalletFragment.class.getName(), wallet.getStringExtra("kp_container_page"));
    }

    @Test
    public void hostEndingOrLeavingClosesTheLiveCallAndTheServerIsTold() throws Exception {
        VideoChatPlanetActivity call = liveCall(state, host, me);
        State.Chat chat = state.chats.get(call.callViewModel.getChatId());
        hostSends(host, "VIDEO_CHAT", "3014", "");
        assertTrue(call.isFinishing());
        close();
        TestEnv.await(() -> "ended".equals(chat.state));
        VideoChatPlanetActivity second = liveCall(state, host, me);
        // A second live call, with a fresh chat, checks the other end: the host leaving the
        // channel closes the screen with the peer-left toast.
        RtcEngine.simulateRemoteLeave(Integer.parseInt(host.id), 0);
        idle();
        assertTrue(second.isFinishing());
        assertEquals(second.getString(R.string.peer_leave_channel), ShadowToast.getTextOfLatestToast());
    }
}
