/*
 * Tests the overlay fragment of a live call, built with VideoChatPlanetActivityTest's helpers.
 * startCall reaches a joined call through liveCall and keeps the overlay's view for the tests to
 * tap. The tests cover text chat in both directions and the keyboard reports of ResizeFrameLayout.
 * They also cover gifts paid from the balance and the paid-time countdown that ends in recharge
 * dialogs. The last test checks the rating dialog after hanging up. setUp starts a
 * MainPlanetActivity first because dialogs shown after the call need a screen beneath it to appear
 * on.
 */
package com.kk.planet.ui.videochat;

import static com.kk.planet.ui.videochat.VideoChatPlanetActivityTest.close;
import static com.kk.planet.ui.videochat.VideoChatPlanetActivityTest.hostSends;
import static com.kk.planet.ui.videochat.VideoChatPlanetActivityTest.idle;
import static com.kk.planet.ui.videochat.VideoChatPlanetActivityTest.idleFor;
import static com.kk.planet.ui.videochat.VideoChatPlanetActivityTest.liveCall;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.kk.planet.AppTestRunner;
import com.kk.planet.TestEnv;
import com.kk.planet.network.user.UserSession;
import com.kk.planet.stubserver.State;
import com.kk.planet.ui.MainPlanetActivity;
import com.kk.planet.ui.gift.GiftBoxDialog;
import com.kk.planet.ui.widget.ResizeFrameLayout;
import com.kkplanet.chat.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** J23-J25, J27: the overlay of a live call (chat, gifts, paid time) and the rating after it. */
@RunWith(AppTestRunner.class)
public class VideoInteractFragmentTest {
    private State state;
    private State.User me;
    private State.User host;
    private VideoChatPlanetActivity call;
    private View overlay;

    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
        me = TestEnv.makeVip(TestEnv.signInUnpaidGuest());
        state = TestEnv.server().state();
        state.chats.clear();
        // 300 coins covers a call and a gift; the paid-time test lowers it to 60.
        me.balance = 300;
        host = TestEnv.user("Sofia");
        // The screen the call was placed from, which the dialogs after the call show on.
        Robolectric.buildActivity(MainPlanetActivity.class).setup();
    }

    private void startCall() throws Exception {
        call = liveCall(state, host, me);
        overlay = call.getSupportFragmentManager().findFragmentById(R.id.fgmt_interact).getView();
    }

    /**
     * Counts every line in the chat log, sent and received.
     */
    private int chatLines() {
        return ((RecyclerView) overlay.findViewById(R.id.chat_log)).getAdapter().getItemCount();
    }

    @Test
    public void textChatGoesOutByImAndTheHostsLinesShow() throws Exception {
        startCall();
        overlay.findViewById(R.id.message_btn).performClick();
        assertEquals(View.VISIBLE, overlay.findViewById(R.id.input_layout).getVisibility());
        ((EditText) overlay.findViewById(R.id.input_edit)).setText("hello");
        overlay.findViewById(R.id.send_btn).performClick();
        idle();
        // The sent line shows once the looper is idled.
        assertEquals(1, chatLines());
        hostSends(host, "CHAT_IN_VIDEO", "2001", "hi there");
        assertEquals(2, chatLines());

        // The session's user cleared (signed out elsewhere) while the call is still up.
        UserSession.setUser(null, true);
        ((EditText) overlay.findViewById(R.id.input_edit)).setText("bye");
        overlay.findViewById(R.id.send_btn).performClick();
        idle();
        assertEquals(3, chatLines());
    }

    /** The call screen's layout, shrunk by the keyboard, reports it shown, and grown back, hidden. */
    @Test
    public void callLayoutReportsTheKeyboardAsItShowsAndHides() {
        ResizeFrameLayout layout = new ResizeFrameLayout(RuntimeEnvironment.getApplication());
        List<String> events = new ArrayList<>();
        layout.setOnSoftInputListener(new ResizeFrameLayout.SoftInputListener() {
            @Override
            public void onKeyboardShown() {
                events.add("shown");
            }

            @Override
            public void onKeyboardHidden() {
                events.add("hidden");
            }
        });
        layout.layout(0, 0, 1080, 1800);
        // The first layout only sets the starting height and reports nothing; shrinking from 1800
        // to 1000 reports shown, and growing back to 1800 reports hidden.
        layout.layout(0, 0, 1080, 1000);
        layout.layout(0, 0, 1080, 1800);
        assertEquals(List.of("shown", "hidden"), events);
    }

    /** Starts a call, opens its gift box and picks the first gift. */
    private GiftBoxDialog pickFirstGift() throws Exception {
        startCall();
        overlay.findViewById(R.id.gift_btn).performClick();
        idle();
        GiftBoxDialog box = (GiftBoxDialog) call.getSupportFragmentManager().findFragmentByTag("kp_GiftBox");
        RecyclerView gifts = box.getView().findViewById(R.id.item_gift_box_recycler_view);
        TestEnv.await(() -> gifts.getAdapter().getItemCount() > 0);
        // Measured and laid out by hand so the list binds view holders and position 0 has one to
        // click.
        gifts.measure(0, 0);
        gifts.layout(0, 0, 800, 800);
        gifts.findViewHolderForAdapterPosition(0).itemView.performClick();
        return box;
    }

    @Test
    public void giftIsPaidFromTheBalanceAndTheHostsGiftPlays() throws Exception {
        GiftBoxDialog box = pickFirstGift();
        box.getView().findViewById(R.id.fragment_gift_box_send).performClick();
        // Waits for the server to record the host's gift; 300 minus the first gift leaves 290, so
        // that gift costs 10 coins.
        TestEnv.await(() -> host.giftsReceived.get(1));
        assertEquals(290, me.balance);
        // The host's gift message plays in the first gift line of the overlay.
        hostSends(host, "GIFT", "1002", "{\"code\":2,\"name\":\"Kiss\",\"icon\":\"\"}");
        assertEquals(View.VISIBLE, overlay.findViewById(R.id.live_gift_log1).getVisibility());
    }

    @Test
    public void giftRefusedAfterTheCallClosedStillSaysWhy() throws Exception {
        GiftBoxDialog box = pickFirstGift();
        // The balance drop, the send, the hang-up and the destroy all run under the lock on state,
        // so the screen is gone before the refusal's toast is awaited; the toast must still show
        // after the call closed.
        synchronized (state) {
            me.balance = 0;
            box.getView().findViewById(R.id.fragment_gift_box_send).performClick();
            overlay.findViewById(R.id.close_btn).performClick();
            close();
        }
        String refused = call.getString(R.string.send_gift_failed_no_coin);
        TestEnv.await(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void paidTimeCountsDownAndEndsTheCallWithARechargePrompt() throws Exception {
        // With 60 coins the countdown shows; after 60 s the recharge dialog is up, and 62 s later
        // the call has finished.
        me.balance = 60;
        startCall();
        View countdown = overlay.findViewById(R.id.tv_countdown);
        TestEnv.await(() -> countdown.getVisibility() == View.VISIBLE);
        idleFor(60);
        assertTrue(ShadowDialog.getLatestDialog() instanceof RechargeDialog);
        idleFor(61);
        idleFor(1);
        assertTrue(call.isFinishing());
        close();
        // setUp cleared the chats, so the only value is this call's chat.
        State.Chat chat = state.chats.values().iterator().next();
        // The server records the end reason only after teardown, hence close before this await.
        TestEnv.await(() -> "balance_no_enouth".equals(chat.reason));
        // The guide appears once the call screen is destroyed, over the main screen set up in
        // setUp.
        TestEnv.await(() -> ShadowDialog.getLatestDialog() instanceof GuideRechargeDialog);
    }

    @Test
    public void hangingUpAfterACallAsksForARating() throws Exception {
        startCall();
        idleFor(5);
        overlay.findViewById(R.id.close_btn).performClick();
        assertTrue(call.isFinishing());
        close();
        State.Chat chat = state.chats.values().iterator().next();
        // The rating dialog is the latest one after close; the good face sends "good", which the
        // server stores with the ended chat.
        ShadowDialog.getLatestDialog().findViewById(R.id.imv_good_emoji).performClick();
        String thanks = call.getString(R.string.tip_rate_videochat_success);
        TestEnv.await(() -> thanks.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("good", chat.evaluation);
        assertEquals("ended", chat.state);
    }
}
