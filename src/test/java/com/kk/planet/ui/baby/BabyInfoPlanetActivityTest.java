/*
 * Opens a host's profile directly, with the extras the host list uses: a BabyItem under "baby" and
 * a "from" value. The host is fetched from the stub server while signed in as an unpaid guest. The
 * tests follow the chat button's greet-then-open flow through the local message count from
 * BabyFragmentTest.messages, the album's video and picture taps into the player and preview
 * screens, and a profile for a user id the server does not have.
 */
package com.kk.planet.ui.baby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.kk.planet.AppTestRunner;
import com.kk.planet.TestEnv;
import com.kk.planet.im.ConversationPlanetActivity;
import com.kk.planet.network.RetrofitClient;
import com.kk.planet.network.model.BabyItem;
import com.kk.planet.network.service.BabyService;
import com.kk.planet.network.user.UserSession;
import com.kk.planet.prefs.PrefsStore;
import com.kk.planet.ui.PlayPlanetActivity;
import com.kkplanet.chat.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** J14-J17: a host's profile, its chat button and its album. */
@RunWith(AppTestRunner.class)
public class BabyInfoPlanetActivityTest {
    private BabyItem host;

    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
        TestEnv.signInUnpaidGuest();
        // Takes the third host from a synchronous call to the host-list service. Its
        // comma-separated avatar string supplies the album pictures checked below.
        host = RetrofitClient.create(BabyService.class).getBabyList().execute().body().data.get(2);
        // Sets this user's flag for this host to false, so the first chat tap must greet.
        PrefsStore.putBooleanPref("kp_k_s_s_hi_" + UserSession.getUserId() + "_" + host.userId, false);
    }

    /** The profile as the host list opens it. */
    private BabyInfoPlanetActivity open(BabyItem item) {
        return Robolectric.buildActivity(BabyInfoPlanetActivity.class, new Intent()
                .putExtra("baby", item).putExtra("from", "kp_baby_fragment")).setup().get();
    }

    @Test
    public void chatGreetsFirstThenOpensTheConversation() throws Exception {
        BabyInfoPlanetActivity profile = open(host);
        int before = BabyFragmentTest.messages(host.userId).size();
        // The first tap only greets: a toast, one new local message and no started activity.
        profile.findViewById(R.id.iv_chat).performClick();
        TestEnv.await(ShadowToast::getTextOfLatestToast);
        assertEquals(before + 1, BabyFragmentTest.messages(host.userId).size());
        assertEquals(null, shadowOf(profile).getNextStartedActivity());

        // The second tap opens the conversation screen and adds no further message.
        profile.findViewById(R.id.iv_chat).performClick();
        Intent chat = TestEnv.await(() -> shadowOf(profile).getNextStartedActivity());
        assertEquals(ConversationPlanetActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(before + 1, BabyFragmentTest.messages(host.userId).size());
    }

    @Test
    public void albumVideoPlaysFullScreenAndAPictureOpensThePreviewAtIt() throws Exception {
        BabyInfoPlanetActivity profile = open(host);
        RecyclerView album = profile.findViewById(R.id.album_recyclerview);
        // Waits until the third album item is bound, because positions 0 and 2 are tapped below.
        TestEnv.await(() -> album.findViewHolderForAdapterPosition(2));
        // Position 0 is the video. It opens the player, which shows its progress bar and finishes
        // when closed.
        album.findViewHolderForAdapterPosition(0).itemView.performClick();
        PlayPlanetActivity player = Robolectric.buildActivity(PlayPlanetActivity.class,
                shadowOf(profile).getNextStartedActivity()).setup().get();
        assertEquals(View.VISIBLE, player.findViewById(R.id.progressBar).getVisibility());
        player.findViewById(R.id.close).performClick();
        assertTrue(player.isFinishing());

        // Position 2 is the second picture, because the video comes first. The preview gets the
        // picture URLs, so urls.get(1) must equal the second comma-separated entry of the host's
        // avatar.
        album.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent preview = shadowOf(profile).getNextStartedActivity();
        ArrayList<String> urls = preview.getStringArrayListExtra("urls");
        assertEquals(host.avatar.split(",")[1], urls.get(1));
        ImagePreviewPlanetActivity images = Robolectric.buildActivity(ImagePreviewPlanetActivity.class, preview).setup().get();
        // The preview's ViewPager2 is the first child of the content view, and it must open at
        // page 1, the tapped picture.
        assertEquals(1, ((ViewPager2) ((ViewGroup) images.findViewById(android.R.id.content)).getChildAt(0)).getCurrentItem());
    }

    @Test
    public void aMissingHostKeepsAnEmptyProfile() throws Exception {
        // The id is not among the server's users. The item carries a name, yet the title stays
        // empty, so the title is filled only from the server's reply.
        BabyItem gone = new BabyItem();
        gone.userId = "999";
        gone.name = "Gone";
        gone.avatar = "";
        gone.location = "";
        BabyInfoPlanetActivity profile = open(gone);
        // Waits for every request to finish, so the empty title and the empty album reflect the
        // completed lookup.
        TestEnv.awaitRequests();
        assertEquals("", ((TextView) profile.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(0, ((RecyclerView) profile.findViewById(R.id.album_recyclerview)).getChildCount());
    }
}
