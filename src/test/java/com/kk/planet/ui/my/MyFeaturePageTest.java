/*
 * Opens the settings page from the Me tab for a signed-in user and checks quiet hours, the About
 * and privacy pages, and sign-out. Pages open as MEContainerPlanetActivity instances, picked up
 * through TestEnv.openStarted after a click. Quiet-hours times are set through each row's
 * TimePickerDialog by pick, and UserSession.isOrderTimeActive reports the outcome.
 */
package com.kk.planet.ui.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.kk.planet.AppTestRunner;
import com.kk.planet.TestEnv;
import com.kk.planet.network.user.UserSession;
import com.kk.planet.ui.guide.MEContainerPlanetActivity;
import com.kk.planet.ui.login.LoginPlanetActivity;
import com.kkplanet.chat.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** J42, J45, J59: the settings page the Me tab opens (quiet hours, About, sign-out). */
@RunWith(AppTestRunner.class)
public class MyFeaturePageTest {
    private MEContainerPlanetActivity page;

    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
        TestEnv.signIn();
        page = TestEnv.openMePage(R.id.setting, false).get();
    }

    private static MEContainerPlanetActivity open(Activity from, int id) {
        from.findViewById(id).performClick();
        return TestEnv.openStarted(from, false).get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Picks a time in the dialog the row opens. */
    private void pick(int row, int hour) {
        page.findViewById(row).performClick();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Only the hour is chosen and the minutes are always 0, so the rows read "HH:00".
        dialog.updateTime(hour, 0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void quietHoursSetOnTheSettingsPageHoldCallsBackOnlyInsideTheWindow() {
        // The start and end rows stay hidden until the switch is turned on, and the window then
        // starts at 21:00 to 08:00.
        assertEquals(View.GONE, page.findViewById(R.id.row_quiet_start).getVisibility());
        page.findViewById(R.id.switch_quiet_hours).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.row_quiet_start).getVisibility());
        assertEquals("21:00", text(page, R.id.tv_quiet_start));
        assertEquals("08:00", text(page, R.id.tv_quiet_end));

        // The windows are built around the current hour, so the outcome does not depend on when
        // the test runs.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        pick(R.id.row_quiet_start, hour);
        // A window from hour to hour+1 contains now, so the check is false; for example at 14:xx
        // the window is 14:00 to 15:00, and at 23:xx the end wraps to 00:00.
        pick(R.id.row_quiet_end, (hour + 1) % 24);
        assertEquals(String.format("%02d:00", hour), text(page, R.id.tv_quiet_start));
        assertFalse(UserSession.isOrderTimeActive());
        // Windows over midnight: one that ended at this hour, one that began at it.
        pick(R.id.row_quiet_start, (hour + 1) % 24);
        // At 14:xx, start 15 and end 14 runs over midnight and ends at this hour, so now lies
        // outside and the check is true.
        pick(R.id.row_quiet_end, hour);
        assertTrue(UserSession.isOrderTimeActive());
        pick(R.id.row_quiet_end, (hour + 23) % 24);
        // At 14:xx, end 13 and start 14 runs over midnight and begins at this hour, so now lies
        // inside and the check is false again.
        pick(R.id.row_quiet_start, hour);
        assertFalse(UserSession.isOrderTimeActive());

        // Turning the switch off ends quiet hours, so the check is true whatever the times.
        page.findViewById(R.id.switch_quiet_hours).performClick();
        assertTrue(UserSession.isOrderTimeActive());
    }

    @Test
    public void aboutShowsVersionAndOpensPrivacyPolicy() {
        MEContainerPlanetActivity about = open(page, R.id.tv_about);
        assertEquals(about.getString(R.string.meet_version_format, "1.0.3"), text(about, R.id.tv_version));
        MEContainerPlanetActivity policy = open(about, R.id.tv_policy);
        assertEquals(about.getString(R.string.meet_privacy_policy), text(policy, R.id.tv_title));
        about.findViewById(R.id.iv_back).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void signOutEndsTheSessionOnServerAndOpensLogin() throws Exception {
        String token = UserSession.getAuthKey();
        page.findViewById(R.id.btn_sign_out).performClick();
        Intent login = TestEnv.await(() -> shadowOf(page).getNextStartedActivity());
        assertEquals(LoginPlanetActivity.class.getName(), login.getComponent().getClassName());
        // CLEAR_TASK makes the login screen replace the whole task, so the signed-in pages are no
        // longer behind it.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertNull(UserSession.getUser());
        // The old token must be gone from the server's sessions, not only from the app.
        assertFalse(TestEnv.server().state().sessions.containsKey(token));
    }

    @Test
    public void signOutWithoutServerKeepsTheSession() throws Exception {
        // With the server stopped, sign-out fails with network_is_not_available and leaves both
        // the session and the current page in place.
        TestEnv.stopServer();
        try {
            page.findViewById(R.id.btn_sign_out).performClick();
            TestEnv.await(() -> page.getString(R.string.network_is_not_available).equals(ShadowToast.getTextOfLatestToast()));
            assertNotNull(UserSession.getUser());
            assertNull(shadowOf(page).getNextStartedActivity());
        } finally {
            TestEnv.server();
        }
    }
}
