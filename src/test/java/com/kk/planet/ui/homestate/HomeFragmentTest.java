/*
 * Drives the Match tab of the main screen through Robolectric against the stub server. It checks
 * which child fragment HomeFragment shows for each HomeState, and what a tap on the card leads to.
 * setUp leaves a freshly signed-in guest with 100 coins, no earlier matches and an empty prefetch
 * queue. Animation frames are paused, so countdowns follow the looper clock. Each test steps the
 * UI through child, shown and await, which move the main looper on in 20 ms slices until the
 * wanted fragment is visible, and reads the server's State records to check what the app sent.
 */
package com.kk.planet.ui.homestate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.facebook.drawee.view.SimpleDraweeView;

import com.kk.planet.AppTestRunner;
import com.kk.planet.TestEnv;
import com.kk.planet.network.RetrofitClient;
import com.kk.planet.network.user.UserSession;
import com.kk.planet.payment.PayStateHolder;
import com.kk.planet.stubserver.State;
import com.kk.planet.ui.MainPlanetActivity;
import com.kk.planet.ui.MainTab;
import com.kk.planet.ui.baby.BabyInfoPlanetActivity;
import com.kk.planet.ui.chat.MatchUser;
import com.kk.planet.ui.guide.MEContainerPlanetActivity;
import com.kk.planet.ui.videochat.VideoChatPlanetActivity;
import com.kk.planet.ui.videochat.VideoChatPlanetActivityTest;
import com.kkplanet.chat.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.function.Supplier;

/** J9-J11, J61: the Match tab of the main screen. */
@RunWith(AppTestRunner.class)
public class HomeFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private State.User me;
    private MainPlanetActivity main;

    /** A signed-in guest with coins on the main screen, whose Match tab is the first one shown. */
    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
        // Animation frames follow the clock, so the card's 12 s countdown does not end at once.
        ShadowChoreographer.setPaused(true);
        PayStateHolder.INSTANCE.setShown(false);
        // Drains every user PayStateHolder already holds, so the first Match tap has to ask the
        // server instead of answering from a queue that an earlier test filled.
        while (PayStateHolder.INSTANCE.getState().pollBean() != null) {
            // users prefetched by an earlier test
        }
        me = TestEnv.signInUnpaidGuest();
        // Emptying matched makes its size count only this test's matches, which the Next test
        // relies on when it expects sizes 2 and then 3.
        me.matched.clear();
        coins(100);
        main = Robolectric.buildActivity(MainPlanetActivity.class).setup().get();
        // Waits for the requests the main screen fires on start, so their replies do not land in
        // the middle of a test.
        TestEnv.awaitRequests();
    }

    /**
     * Sets the same balance on the stub server's record and in the app's session, so both sides
     * see the same coins when a call is accepted.
     */
    private void coins(long balance) {
        me.balance = balance;
        UserSession.setBalance(balance);
    }

    /**
     * Like TestEnv.await, but the clock moves on: with paused frames the views wait for the next
     * frame, and the main looper runs nothing else before it.
     */
    static <T> T await(Supplier<T> value) throws InterruptedException {
        // Gives up after 400 rounds, which is 400 × 20 ms = 8 s of looper time plus at least 4 s
        // of real sleep.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            T result = value.get();
            // A Boolean supplier counts as done only on TRUE, and any other type counts on any
            // non-null value, so one helper serves both conditions and lookups.
            if (result != null && !Boolean.FALSE.equals(result)) {
                return result;
            }
            // Idling the looper runs only main-thread work, so the real sleep gives the stub
            // server and the network threads time to answer.
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /** The child the Match tab shows for a state, once it is there. */
    private Fragment child(HomeState state) throws InterruptedException {
        return await(() -> shown(state));
    }

    private Fragment shown(HomeState state) {
        // The tab and its children are found by tag: the MatchTab name for HomeFragment, and the
        // HomeState name for the child.
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentByTag(MainTab.MatchTab.name());
        Fragment f = home.getChildFragmentManager().findFragmentByTag(state.name());
        // A child that exists but is hidden or has no view yet counts as not shown, so await keeps
        // polling while fragment transactions settle.
        return f != null && !f.isHidden() && f.getView() != null ? f : null;
    }

    private Fragment match() throws InterruptedException {
        // Enters through Init, so it must be called while the tab is idle.
        child(HomeState.Init).requireView().findViewById(R.id.btnMatch).performClick();
        return child(HomeState.Success);
    }

    private static String text(Fragment f, int id) {
        return ((TextView) f.requireView().findViewById(id)).getText().toString();
    }

    @Test
    public void matchShowsTheHostCardWhileTheScreenStaysAwake() throws Exception {
        child(HomeState.Init).requireView().findViewById(R.id.btnMatch).performClick();
        child(HomeState.Matching);
        // The wake lock is checked during Matching and again after Back returns to Init, which
        // ties it to the search and the card and not to the tab.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        Fragment card = child(HomeState.Success);
        // The name on the card is the only link to the server's user record, and that host must be
        // among this guest's matched ids.
        State.User host = TestEnv.user(text(card, R.id.peerName));
        assertTrue(me.matched.contains(host.id));
        assertEquals(host.age + " / " + host.country, text(card, R.id.peerAgeAndLocation));

        card.requireView().findViewById(R.id.btnBackArrow).performClick();
        child(HomeState.Init);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    /** The result is first looked at 500 ms on; an answer that comes later still shows the card. */
    @Test
    public void aMatchAnswerSlowerThanHalfASecondStillShowsTheCard() throws Exception {
        ShadowToast.reset();
        while (PayStateHolder.INSTANCE.getState().pollBean() != null) {
            // a prefetched user would answer at once
        }
        // While this thread holds the state's monitor, any server code that locks the same object
        // has to wait, so the match answer cannot arrive before the block ends.
        synchronized (TestEnv.server().state()) {
            child(HomeState.Init).requireView().findViewById(R.id.btnMatch).performClick();
            Fragment matching = child(HomeState.Matching);
            // One second of looper time passes the 500 ms check with no answer; the same Matching
            // fragment must still be shown and no failure toast raised.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(matching, shown(HomeState.Matching));
            assertEquals(null, ShadowToast.getTextOfLatestToast());
        }
        // Leaving the synchronized block lets the late answer through, and the card must still
        // appear.
        child(HomeState.Success);
    }

    @Test
    public void acceptWithCoinsCallsTheHostAndTheNameOpensTheProfile() throws Exception {
        Fragment card = match();
        State.User host = TestEnv.user(text(card, R.id.peerName));
        card.requireView().findViewById(R.id.peerName).performClick();
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(BabyInfoPlanetActivity.class.getName(), profile.getComponent().getClassName());

        card.requireView().findViewById(R.id.btnAccept).performClick();
        Intent call = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(VideoChatPlanetActivity.class.getName(), call.getComponent().getClassName());
        assertEquals(Long.parseLong(host.id), ((MatchUser) call.getParcelableExtra("k_match")).userId);
    }

    /** Once the call is accepted, the card hidden and shown again (as around the call) counts nothing down. */
    @Test
    public void afterAcceptTheCardShownAgainStartsNoCountdown() throws Exception {
        Fragment card = match();
        card.requireView().findViewById(R.id.btnAccept).performClick();
        // The model is scoped to the parent HomeFragment, so this is the same instance the card
        // observes.
        HomeFragment.HomeViewModel model = new ViewModelProvider(card.requireParentFragment()).get(HomeFragment.HomeViewModel.class);
        // Setting cardSession to false and then true imitates the card being hidden and shown
        // again around a call.
        model.getCardSession().setValue(false);
        model.getCardSession().setValue(true);
        ShadowToast.reset();
        // 650 × 20 ms = 13 s, longer than the card's 12 s countdown, so a countdown started by
        // showing the card again would have ended within this time.
        for (int i = 0; i < 650; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        assertEquals(card, shown(HomeState.Success));
    }

    /** J21, J26: a card served free calls its host free; the call shows the host's video. */
    @Test
    public void acceptedFreeCardShowsTheHostsVideoAndCostsNothing() throws Exception {
        State state = TestEnv.server().state();
        State.User fake = TestEnv.user("Aiko");
        // Marking every other user as matched leaves Aiko as the only candidate, so the call below
        // can be checked against that account.
        state.users.values().stream().filter(u -> u != fake).forEach(u -> me.matched.add(u.id));
        TestEnv.makeVip(me);
        match().requireView().findViewById(R.id.btnAccept).performClick();
        VideoChatPlanetActivity call = VideoChatPlanetActivityTest.open(shadowOf(main).getNextStartedActivityForResult().intent);
        // The test does not know the chat's id, so the record is found by caller and by its
        // "calling" state.
        State.Chat chat = await(() -> state.chats.values().stream()
                .filter(c -> me.id.equals(c.from) && "calling".equals(c.state)).findFirst().orElse(null));
        assertEquals(fake.id, chat.to);
        TestEnv.awaitRequests();
        VideoChatPlanetActivityTest.hostSends(fake, "VIDEO_CHAT", "3011", "");
        await(() -> VideoChatPlanetActivityTest.hostVideoShown(call));

        // After the call screen idles, it must be finishing by itself; once it is closed, the
        // server's chat must end with cost 0 and the balance still at 100.
        VideoChatPlanetActivityTest.idleFor(20);
        assertTrue(call.isFinishing());
        VideoChatPlanetActivityTest.close();
        await(() -> "ended".equals(chat.state));
        assertEquals(0, chat.cost);
        assertEquals(100, me.balance);
    }

    @Test
    public void belowTheCoinLimitAcceptAsksToRecharge() throws Exception {
        // 10 coins is too few to accept, so Accept raises the no-coin toast and starts no call.
        coins(10);
        Fragment card = match();
        card.requireView().findViewById(R.id.btnAccept).performClick();
        assertEquals(app.getString(R.string.call_fail_no_coin), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(main).getNextStartedActivityForResult() == null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Closing the recharge dialog sends the tab back to Matching for another host, not to
        // Init.
        dialog.findViewById(R.id.btnClose).performClick();
        child(HomeState.Matching);

        card = child(HomeState.Success);
        card.requireView().findViewById(R.id.btnAccept).performClick();
        // Continue in the same dialog opens the wallet page in MEContainerPlanetActivity instead
        // of a call.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnContinue).performClick();
        Intent wallet = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MEContainerPlanetActivity.class.getName(), wallet.getComponent().getClassName());
    }

    @Test
    public void nextShowsThePrefetchedHostAndPrefetchesAnother() throws Exception {
        Fragment card = match();
        String first = text(card, R.id.peerName);
        // After one match the guest has 2 matched ids: the host on the card and one already
        // prefetched for Next.
        assertEquals(2, me.matched.size());
        card.requireView().findViewById(R.id.btnNext).performClick();
        // Waits for a Success fragment other than the old card, because the old card can still be
        // found under the same tag.
        Fragment next = await(() -> {
            Fragment f = shown(HomeState.Success);
            return f != null && f != card ? f : null;
        });
        assertFalse(first.equals(text(next, R.id.peerName)));
        assertTrue(me.matched.contains(TestEnv.user(text(next, R.id.peerName)).id));
        // Showing the prefetched host triggers another prefetch, which takes the count from 2 to
        // 3.
        await(() -> me.matched.size() == 3);
    }

    /** A host video that cannot be opened leaves the cover over the video on the card. */
    @Test
    public void aVideoThatCannotBeOpenedShowsTheCover() throws Exception {
        for (State.User u : TestEnv.server().state().users.values()) {
            // Every user's video URL is made to throw IOException when the player opens it,
            // whichever host the match returns.
            ShadowMediaPlayer.addException(DataSource.toDataSource(RetrofitClient.BASE_URL + "media/" + u.video), new IOException());
        }
        ViewGroup video = match().requireView().findViewById(R.id.peerVideoCard);
        // Child 1 is the video surface and child 2 is the cover image laid above it.
        await(() -> video.getChildAt(1) instanceof TextureView && video.getChildAt(2) instanceof SimpleDraweeView);
    }

    @Test
    public void allCardsMatchedShowsTheBlankPageThenLaterFailuresTheirOwnReason() throws Exception {
        // With every server user already matched, the search has nothing to return.
        TestEnv.server().state().users.values().forEach(u -> me.matched.add(u.id));
        child(HomeState.Init).requireView().findViewById(R.id.btnMatch).performClick();
        child(HomeState.Blank);
        // The Blank page leaves by itself after 3 s of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        child(HomeState.Init);

        // With the server stopped, the request fails with match_failed; when there is also no
        // active network, the reason shown becomes network_is_not_available.
        TestEnv.stopServer();
        try {
            match(HomeState.Init);
            assertEquals(app.getString(R.string.match_failed), ShadowToast.getTextOfLatestToast());
            ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(cm).setActiveNetworkInfo(null);
            match(HomeState.Init);
            assertEquals(app.getString(R.string.network_is_not_available), ShadowToast.getTextOfLatestToast());
        } finally {
            // TestEnv.server() is called in finally so the server is asked for again even when an
            // assertion fails.
            TestEnv.server();
        }
    }

    /** Taps Match and waits for the request to end in the given state. */
    private void match(HomeState end) throws InterruptedException {
        ShadowToast.reset();
        child(HomeState.Init).requireView().findViewById(R.id.btnMatch).performClick();
        child(HomeState.Matching);
        // Waits for any toast text before waiting for the tab to settle in end.
        await(() -> ShadowToast.getTextOfLatestToast());
        child(end);
    }
}
