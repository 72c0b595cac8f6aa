/*
 * Signs in against the stub server and sets that user's balance there to 120. It then opens the
 * main screen twice, to check that startup copies the balance into UserSession and that the say-hi
 * dialog, found by its class-name tag, appears on the first open only.
 */
package com.kk.planet.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.kk.planet.AppTestRunner;
import com.kk.planet.TestEnv;
import com.kk.planet.module.sayhi.SayHiDialog;
import com.kk.planet.network.user.UserSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** J7: the main screen after sign-in refreshes the balance and greets a first-run user with say-hi. */
@RunWith(AppTestRunner.class)
public class SessionManagerTest {

    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
    }

    private static boolean sayHiShown(MainPlanetActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag(SayHiDialog.class.getName()) != null;
    }

    @Test
    public void mainScreenStoresBalanceAndShowsSayHiOnlyOnFirstRun() throws Exception {
        TestEnv.signIn();
        // The balance changes on the server after sign-in, so reading 120 locally proves the main
        // screen fetched it and did not keep the sign-in value.
        TestEnv.server().state().users.get(UserSession.getUserId()).balance = 120;

        MainPlanetActivity main = Robolectric.buildActivity(MainPlanetActivity.class).setup().get();
        TestEnv.await(() -> UserSession.getBalance() == 120);
        assertTrue(sayHiShown(main));

        // A second main screen in the same session must not show the dialog again.
        assertFalse(sayHiShown(Robolectric.buildActivity(MainPlanetActivity.class).setup().get()));
    }
}
