/*
 * Runs the launcher splash against the stub server and follows the intents it starts. The first
 * launch must register a guest on the server, store its id and token in UserSession, mark the
 * guide shown and start the main screen, which opens on the match tab. A second launch must go
 * straight to main without adding a user. With the server stopped, the splash starts the login
 * screen instead, shows the failure toast and stores no user.
 */
package com.kk.planet.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.kk.planet.AppTestRunner;
import com.kk.planet.TestEnv;
import com.kk.planet.network.user.UserSession;
import com.kk.planet.stubserver.StubServer;
import com.kk.planet.ui.login.LoginPlanetActivity;
import com.kkplanet.chat.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** J1: the launcher's splash signs in a guest on the server and opens the main screen. */
@RunWith(AppTestRunner.class)
public class SplashPlanetActivityTest {

    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
    }

    private static SplashPlanetActivity launchSplash() {
        SplashPlanetActivity splash = Robolectric.buildActivity(SplashPlanetActivity.class).setup().get();
        // Advances the main looper by four seconds, so the splash's delayed steps have run before
        // the caller looks for a started activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        return splash;
    }

    @Test
    public void firstLaunchCreatesGuestThenLaterLaunchesGoStraightToMain() throws Exception {
        StubServer server = TestEnv.server();
        SplashPlanetActivity splash = launchSplash();
        Intent main = TestEnv.await(() -> shadowOf(splash).getNextStartedActivity());

        assertEquals(MainPlanetActivity.class.getName(), main.getComponent().getClassName());
        String userId = UserSession.getUserId();
        assertNotNull(server.state().users.get(userId));
        // The stored auth key must equal the token the server issued for that same user id.
        assertEquals(server.state().users.get(userId).token, UserSession.getAuthKey());
        assertTrue(UserSession.isGuideShown());

        MainPlanetActivity mainActivity = Robolectric.buildActivity(MainPlanetActivity.class, main).setup().get();
        assertTrue(mainActivity.findViewById(R.id.matchRadioBtn).isSelected());

        // Remembering the user count lets the second launch prove that it reused the stored
        // session and did not sign up another guest.
        int users = server.state().users.size();
        SplashPlanetActivity second = launchSplash();
        assertEquals(MainPlanetActivity.class.getName(),
                shadowOf(second).getNextStartedActivity().getComponent().getClassName());
        assertEquals(users, server.state().users.size());
    }

    @Test
    public void serverDownOpensLoginWithToast() throws Exception {
        TestEnv.stopServer();
        try {
            launchSplash();
            Application app = RuntimeEnvironment.getApplication();
            // The login start is read from the application's shadow, not from the splash's, and is
            // polled until it appears.
            Intent login = TestEnv.await(() -> shadowOf(app).getNextStartedActivity());
            assertEquals(LoginPlanetActivity.class.getName(), login.getComponent().getClassName());
            assertEquals(app.getString(R.string.login_failed_text), ShadowToast.getTextOfLatestToast());
            assertNull(UserSession.getUser());
        } finally {
            // Sits in finally so that, whatever the assertions did, TestEnv.server() is called
            // again after the server was stopped.
            TestEnv.server();
        }
    }
}
