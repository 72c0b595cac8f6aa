/*
 * Exercises LoginPlanetActivity's guest, ID-and-password, Google and Facebook sign-ins against the
 * stub server, checking what UserSession ends up holding and which screen starts next. Each test
 * builds the activity with open and taps through click, which spaces taps out so ClickUtils lets
 * them pass. The next app screen is read with awaitMain, and user() maps the signed-in id back to
 * the server's record. Google and Facebook sign-in screens are answered by handing a result Intent
 * back with receiveResult.
 */
package com.kk.planet.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.kk.planet.AppTestRunner;
import com.kk.planet.TestEnv;
import com.kk.planet.config.AppConfig;
import com.kk.planet.network.user.UserSession;
import com.kk.planet.prefs.PrefsStore;
import com.kk.planet.stubserver.State;
import com.kk.planet.ui.MainPlanetActivity;
import com.kkplanet.chat.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** J2-J5: the login screen's four ways in. */
@RunWith(AppTestRunner.class)
public class LoginPlanetActivityTest {
    private LoginPlanetActivity activity;

    /**
     * Runs both before and after each test, so the blanked Google and Facebook ids and the
     * ClickUtils timer never carry over into other test classes.
     */
    @Before
    @After
    public void setUp() throws Exception {
        TestEnv.reset();
        // Empty ids keep both third-party buttons hidden until a test sets one.
        AppConfig.get().googleClientId = "";
        AppConfig.get().facebookAppId = "";
        // Zeroing lastClickTime makes a test's first click count as well apart from any earlier
        // click.
        TestEnv.setStatic(com.kk.planet.utils.ClickUtils.class, "lastClickTime", 0L);
    }

    private LoginPlanetActivity open() {
        // Stored in activity, which awaitMain and the shadow lookups read; calling open again
        // replaces it.
        activity = Robolectric.buildActivity(LoginPlanetActivity.class).setup().get();
        return activity;
    }

    /** A click as the user makes it: a moment after the last, so ClickUtils lets it through. */
    private void click(View view) {
        // One second of looper time passes before the tap, so the click is not refused as a double
        // tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // performClick fires even on a hidden view, so this check keeps a test from tapping a
        // button the user could not see.
        assertEquals(View.VISIBLE, view.getVisibility());
        view.performClick();
    }

    /** The next screen the app opened (the sign-in services' own screens aside). */
    private String awaitMain() throws InterruptedException {
        Intent next = TestEnv.await(() -> {
            Intent i = shadowOf(activity).getNextStartedActivity();
            // Intents with no component, such as the sign-in services' own ones, are taken off the
            // queue and skipped; a null result keeps the wait going.
            return i == null || i.getComponent() != null ? i : null;
        });
        return next.getComponent().getClassName();
    }

    private State.User user() throws Exception {
        return TestEnv.server().state().users.get(UserSession.getUserId());
    }

    @Test
    public void guestButtonCreatesAccountThenReusesSavedCredentials() throws Exception {
        click(open().findViewById(R.id.btn_visitor_login));
        assertEquals(MainPlanetActivity.class.getName(), awaitMain());
        State.User guest = user();
        // The session must hold the token the server issued to the new guest.
        assertEquals(guest.token, UserSession.getAuthKey());
        assertEquals(activity.getString(R.string.login_suc_text), ShadowToast.getTextOfLatestToast());

        // Signed out with the credentials kept: the same button signs in to the same account.
        TestEnv.awaitRequests();
        // clearSession signs out but keeps the saved credentials that the guest button reads.
        UserSession.clearSession();
        int users = TestEnv.server().state().users.size();
        String oldToken = guest.token;
        click(open().findViewById(R.id.btn_visitor_login));
        assertEquals(MainPlanetActivity.class.getName(), awaitMain());
        assertEquals(guest.id, UserSession.getUserId());
        // The same user count and the same id show that no second guest account was created, while
        // the token must still be a new one.
        assertEquals(users, TestEnv.server().state().users.size());
        assertTrue(!oldToken.equals(UserSession.getAuthKey()));
    }

    private Dialog passwordDialog(String id, String password) {
        click(open().findViewById(R.id.btn_idpawd_login));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input_user_id)).setText(id);
        ((EditText) dialog.findViewById(R.id.input_password)).setText(password);
        click(dialog.findViewById(R.id.send_btn));
        return dialog;
    }

    @Test
    public void idAndPasswordSignsIn() throws Exception {
        State.User host = TestEnv.server().state().users.values().iterator().next();
        passwordDialog(host.id, host.password);
        assertEquals(MainPlanetActivity.class.getName(), awaitMain());
        assertEquals(host.id, UserSession.getUserId());
    }

    @Test
    public void wrongPasswordOrEmptyFieldStaysOnLogin() throws Exception {
        State.User host = TestEnv.server().state().users.values().iterator().next();
        passwordDialog(host.id, "nope");
        String wrong = activity.getString(R.string.login_pass_error_failed_text);
        // The toast only comes after the server answers, so it is awaited; neither a session nor a
        // started screen may follow.
        TestEnv.await(() -> wrong.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(UserSession.getUser());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // An empty id is refused before any request is made, so its toast is checked at once.
        passwordDialog("", "x");
        assertEquals(activity.getString(R.string.meet_login_dialog_send_error_input),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void passwordDialogIsFilledFromSavedCredentials() throws Exception {
        // Saved credentials are stored Base64-encoded under these keys, and the dialog must show
        // them decoded.
        PrefsStore.putStringPref("kp_k_s_u_id", Base64.encodeToString("100001".getBytes(), Base64.DEFAULT));
        PrefsStore.putStringPref("kp_k_s_u_p", Base64.encodeToString("secret".getBytes(), Base64.DEFAULT));
        click(open().findViewById(R.id.btn_idpawd_login));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("100001", ((EditText) dialog.findViewById(R.id.input_user_id)).getText().toString());
        assertEquals("secret", ((EditText) dialog.findViewById(R.id.input_password)).getText().toString());
    }

    @Test
    public void googleButtonShownWithClientIdNeedsPlayServices() throws Exception {
        // Without a client id the Google button is GONE; with one it shows, but unless the
        // PlayServices shadow is installed the availability check does not report success here,
        // giving the toast and no sign-in screen.
        assertEquals(View.GONE, open().findViewById(R.id.btn_goglelogin).getVisibility());
        AppConfig.get().googleClientId = "client";
        click(open().findViewById(R.id.btn_goglelogin));
        assertEquals(activity.getString(R.string.meet_google_service_can_not_run),
                ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** A device with Play services. */
    @Implements(GoogleApiAvailability.class)
    public static class PlayServices {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            // Reporting SUCCESS lets the Google button start its sign-in screen in the test that
            // installs this shadow.
            return ConnectionResult.SUCCESS;
        }
    }

    @Test
    @Config(shadows = PlayServices.class)
    public void googleCancelledFailsAndSignedInBindsAccount() throws Exception {
        AppConfig.get().googleClientId = "client";
        click(open().findViewById(R.id.btn_goglelogin));
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A cancelled result gives login_failed_text and leaves the user on the login screen to
        // try again.
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        assertEquals(activity.getString(R.string.login_failed_text), ShadowToast.getTextOfLatestToast());

        click(activity.findViewById(R.id.btn_goglelogin));
        signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The extras carry the Google account id and token; the server must bind "g-1" to the
        // signed-in user.
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("id", "g-1").putExtra("idToken", "t"));
        assertEquals(MainPlanetActivity.class.getName(), awaitMain());
        assertEquals("g-1", user().google);
    }

    @Test
    public void facebookSignedInBindsAccount() throws Exception {
        assertEquals(View.GONE, open().findViewById(R.id.btn_fblogin).getVisibility());
        AppConfig.get().facebookAppId = "app";
        click(open().findViewById(R.id.btn_fblogin));
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        assertEquals(activity.getString(R.string.login_failed_text), ShadowToast.getTextOfLatestToast());

        // The same sign-in Intent is answered again, this time with success, without a second tap.
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK,
                new Intent().putExtra("userId", "fb-1").putExtra("token", "t"));
        assertEquals(MainPlanetActivity.class.getName(), awaitMain());
        assertEquals("fb-1", user().fb);
    }
}
