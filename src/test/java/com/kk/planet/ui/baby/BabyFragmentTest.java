/*
 * Signs in an unpaid guest, opens the Hosts tab and waits until the host list has bound rows. The
 * tests then check the list against the stub server's hosts, the profile a row opens, the hi
 * button's greet-then-call flow, and the three-minute reload rule kept through the last refresh
 * time in PrefsStore. Rows are read through their view holders, so every test relies on setUp
 * having waited for position 0 to be bound. Message counts come from the local chat store through
 * messages, which BabyInfoPlanetActivityTest uses as well.
 */
package com.kk.planet.ui.baby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.kk.planet.AppTestRunner;
import com.kk.planet.TestEnv;
import com.kk.planet.im.ChatManager;
import com.kk.planet.network.user.UserSession;
import com.kk.planet.prefs.PrefsStore;
import com.kk.planet.stubserver.State;
import com.kk.planet.ui.MainPlanetActivity;
import com.kk.planet.ui.videochat.PeerUser;
import com.kk.planet.ui.videochat.VideoChatPlanetActivity;
import com.kkplanet.chat.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import io.rong.imlib.model.Message;

/** J13, J14: the Hosts tab of the main screen, its host list and the hi button. */
@RunWith(AppTestRunner.class)
public class BabyFragmentTest {
    private MainPlanetActivity main;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
        TestEnv.signInUnpaidGuest();
        main = Robolectric.buildActivity(MainPlanetActivity.class).setup().get();
        main.findViewById(R.id.babyRadioBtn).performClick();
        // Polled because the tab's fragment inflates the recycler view after the click.
        list = TestEnv.await(() -> main.findViewById(R.id.baby_recycler_view));
        // Waits for more than one item and a bound first row, so row(0) has a view holder when a
        // test starts.
        TestEnv.await(() -> list.getAdapter().getItemCount() > 1 && list.findViewHolderForAdapterPosition(0) != null);
    }

    private View row(int position) {
        // Fails with an exception if that position has no bound view holder, so it is only used
        // for rows already laid out.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The messages with a host in the local store, where a guest without an IM token keeps them. */
    static List<Message> messages(String hostId) {
        return ChatManager.getMessages(hostId);
    }

    @Test
    public void hostsTabListsEveryHostWithAgeAndLocation() throws Exception {
        List<State.User> hosts = TestEnv.server().state().users.values().stream().filter(State.User::isHost).toList();
        // The adapter holds one item more than the server has hosts, so the count is the host
        // count plus one.
        assertEquals(hosts.size() + 1, list.getAdapter().getItemCount());
        State.User first = hosts.get(0);
        assertEquals(first.nickName, ((TextView) row(0).findViewById(R.id.tv_name)).getText().toString());
        // Age and location are joined by " / ", so an age of 25 and a location "X" must read "25 /
        // X".
        assertEquals(first.age + " / " + first.location, ((TextView) row(0).findViewById(R.id.tv_age)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.tv_empty).getVisibility());
    }

    @Test
    public void tappingAHostOpensItsProfileWithAlbumGiftsAndCost() throws Exception {
        State.User host = TestEnv.server().state().users.values().stream().filter(State.User::isHost).toList().get(0);
        // Gives the first host one entry in giftsReceived, so the profile's gift layout gets
        // exactly one child. The entry is cleared again before the call click.
        host.giftsReceived.put(1, 3);
        row(0).performClick();
        BabyInfoPlanetActivity profile = Robolectric.buildActivity(BabyInfoPlanetActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        TestEnv.await(() -> ((TextView) profile.findViewById(R.id.tv_title)).length() > 0);
        assertEquals(host.nickName, ((TextView) profile.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(host.age + " / " + host.location, ((TextView) profile.findViewById(R.id.age_address)).getText().toString());
        assertEquals(host.descriptions.get("en"), ((TextView) profile.findViewById(R.id.tv_description)).getText().toString());
        // the video first, then both pictures
        assertEquals(3, ((RecyclerView) profile.findViewById(R.id.album_recyclerview)).getAdapter().getItemCount());
        assertEquals(1, ((ViewGroup) profile.findViewById(R.id.gift_layout)).getChildCount());
        // the server's per-minute rate
        assertEquals("30", TestEnv.await(() -> {
            CharSequence cost = ((TextView) profile.findViewById(R.id.tv_cost)).getText();
            return cost.length() > 0 ? cost.toString() : null;
        }));
        host.giftsReceived.clear();
        profile.findViewById(R.id.video_chat).performClick();
        assertEquals(VideoChatPlanetActivity.class.getName(),
                shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void firstHiGreetsTheHostOnceThenTheButtonCalls() throws Exception {
        State.User host = TestEnv.server().state().users.values().stream().filter(State.User::isHost).toList().get(1);
        // Sets this user's flag for this host to false, so the first tap must take the greeting
        // branch.
        PrefsStore.putBooleanPref("kp_k_s_s_hi_" + UserSession.getUserId() + "_" + host.id, false);
        int before = messages(host.id).size();
        row(1).findViewById(R.id.phone_btn).performClick();
        // The greeting is read from the toast and must be one of the txt_hellos string array.
        String hello = TestEnv.await(ShadowToast::getTextOfLatestToast);
        assertTrue(Arrays.asList(RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.txt_hellos)).contains(hello));
        // The greeting is stored as exactly one new local message with the host.
        assertEquals(before + 1, messages(host.id).size());

        // A second tap on the same button starts a video call instead. The call carries the host's
        // numeric id in its PeerUser extra and stores no further message.
        row(1).findViewById(R.id.phone_btn).performClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoChatPlanetActivity.class.getName(), call.getComponent().getClassName());
        assertEquals(Long.parseLong(host.id), ((PeerUser) call.getParcelableExtra("key_peeruser")).userId);
        assertEquals(before + 1, messages(host.id).size());
    }

    @Test
    public void showingTheTabAgainReloadsOnlyAListOlderThanThreeMinutes() throws Exception {
        // Waits until the first load has written a non-zero refresh time.
        long loaded = TestEnv.await(() -> PrefsStore.getLastRefreshTime() != 0 ? PrefsStore.getLastRefreshTime() : null);
        // With a list one minute old, switching away and back must not reload, so after all
        // requests finish the stored time is unchanged.
        PrefsStore.setLastRefreshTime(loaded - 60_000);
        main.findViewById(R.id.matchRadioBtn).performClick();
        main.findViewById(R.id.babyRadioBtn).performClick();
        TestEnv.awaitRequests();
        assertEquals(loaded - 60_000, PrefsStore.getLastRefreshTime());

        // 181,000 ms is just past three minutes (180,000 ms), so the same switch must reload and
        // write a different refresh time.
        PrefsStore.setLastRefreshTime(loaded - 181_000);
        main.findViewById(R.id.matchRadioBtn).performClick();
        main.findViewById(R.id.babyRadioBtn).performClick();
        assertNotEquals(loaded - 181_000, (long) TestEnv.await(() ->
                PrefsStore.getLastRefreshTime() != loaded - 181_000 ? PrefsStore.getLastRefreshTime() : null));
    }
}
