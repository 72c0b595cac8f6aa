/*
 * Drives the main screen through Robolectric to check its tab bar. Each tab's fragment is looked
 * up in the fragment manager by the tab enum's name, so clicking a radio button must show that
 * fragment and hide the others rather than replace them. A separate check covers the tab button
 * widget built in code, and a third test reads the manifest launch mode and feeds new intents to a
 * live activity to see which tab a later start selects. Every test begins with TestEnv.reset(), so
 * session and server state from one test does not reach the next.
 */
package com.kk.planet.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.kk.planet.AppTestRunner;
import com.kk.planet.TestEnv;
import com.kk.planet.im.conversation.ConversationListFragment;
import com.kk.planet.ui.baby.BabyFragment;
import com.kk.planet.ui.homestate.HomeFragment;
import com.kk.planet.ui.my.MyFragment;
import com.kk.planet.ui.widget.RadioButtonLinear;
import com.kkplanet.chat.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** J8: the main screen's four tabs, each fragment made once and then shown or hidden. */
@RunWith(AppTestRunner.class)
public class MainPlanetActivityTest {

    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
    }

    /**
     * Relies on the activity tagging each tab's fragment with MainTab.name(). It returns null for
     * a tab never opened, so a caller that dereferences the result must click that tab first.
     */
    private static Fragment tab(MainPlanetActivity activity, MainTab tab) {
        return activity.getSupportFragmentManager().findFragmentByTag(tab.name());
    }

    /** A tab button made in code, with no attributes, takes a text and shows the selection. */
    @Test
    public void tabButtonMadeInCodeTakesTextAndSelection() {
        RadioButtonLinear button = new RadioButtonLinear(RuntimeEnvironment.getApplication());
        button.setText("Me");
        button.setSelected(true);
        assertTrue(button.isSelected());
        // Index 1 reads the label, so the widget is expected to hold its text view as its second
        // child; a change in child order breaks this cast or the text match.
        assertEquals("Me", ((TextView) button.getChildAt(1)).getText().toString());
    }

    @Test
    public void tabsSwitchFragmentsMadeOnce() {
        MainPlanetActivity activity = Robolectric.buildActivity(MainPlanetActivity.class).setup().get();
        // The match tab's fragment exists straight after setup, with no click, so the loop below
        // can check that it gets hidden.
        assertTrue(tab(activity, MainTab.MatchTab) instanceof HomeFragment);

        int[] ids = {R.id.babyRadioBtn, R.id.messageRadioBtn, R.id.mineRadioBtn};
        Class<?>[] types = {BabyFragment.class, ConversationListFragment.class, MyFragment.class};
        // Walks the other three tabs in bar order. For each, the tab's own fragment becomes
        // visible, the home fragment is hidden but kept, and the selection moves from the match
        // button to the clicked one.
        for (int i = 0; i < ids.length; i++) {
            activity.findViewById(ids[i]).performClick();
            // Maps the button id back to its tab, so the lookup uses the same tag the activity
            // gave the fragment.
            MainTab shown = MainTab.Companion.fromRadioId(ids[i]);
            assertTrue(types[i].isInstance(tab(activity, shown)));
            assertFalse(tab(activity, shown).isHidden());
            assertTrue(tab(activity, MainTab.MatchTab).isHidden());
            assertTrue(activity.findViewById(ids[i]).isSelected());
            assertFalse(activity.findViewById(R.id.matchRadioBtn).isSelected());
        }

        Fragment home = tab(activity, MainTab.MatchTab);
        activity.findViewById(R.id.matchRadioBtn).performClick();
        // assertSame proves the home fragment survived three switches as one instance: going back
        // to the tab shows it again instead of building a new one.
        assertSame(home, tab(activity, MainTab.MatchTab));
        assertFalse(home.isHidden());
    }

    /** J2/J3/J6: a later start (a sign-in, back from a chat) reaches the one main screen, with its "from". */
    @Test
    public void aLaterStartReachesTheOneMainScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityInfo info = app.getPackageManager().getActivityInfo(new ComponentName(app, MainPlanetActivity.class), 0);
        // With singleTask, a later start reaches the running instance through onNewIntent rather
        // than creating a second main screen.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);

        ActivityController<MainPlanetActivity> main = Robolectric.buildActivity(MainPlanetActivity.class).setup();
        // Leaves the Me tab selected, so both of the following intents must move the selection
        // away from it.
        main.get().findViewById(R.id.mineRadioBtn).performClick();
        // An intent whose from extra names the conversation screen selects the messages tab. An
        // intent with no extra falls back to the match tab, even though Me was shown last.
        main.newIntent(new Intent(app, MainPlanetActivity.class).putExtra("from", "kp_ConversationActivity"));
        assertFalse(tab(main.get(), MainTab.MsgTab).isHidden());
        main.newIntent(new Intent(app, MainPlanetActivity.class));
        assertFalse(tab(main.get(), MainTab.MatchTab).isHidden());
    }
}
