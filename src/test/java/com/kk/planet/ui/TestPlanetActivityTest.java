/*
 * Signs in, opens the Me tab's test entry and presses the test screen's buttons against the stub
 * server. The S3 endpoint system property points at the stub server's port, so the upload button
 * stores its object in the server state, where the key format is checked. The other buttons are
 * checked through their effects: a logged request path, the type of the latest dialog, and a
 * started login activity.
 */
package com.kk.planet.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.kk.planet.AppTestRunner;
import com.kk.planet.TestEnv;
import com.kk.planet.stubserver.State;
import com.kk.planet.ui.login.LoginPlanetActivity;
import com.kk.planet.ui.videochat.RechargeDialog;
import com.kkplanet.chat.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** J55: the Me tab's test entry opens the test screen: S3 upload (J56), request counts, recharge and VIP dialogs. */
@RunWith(AppTestRunner.class)
public class TestPlanetActivityTest {

    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
        // Set after reset and before sign-in or any screen, so the upload reaches the local stub's
        // /s3 path on its current port.
        System.setProperty("kk.s3.endpoint", "http://127.0.0.1:" + TestEnv.server().port() + "/s3");
        TestEnv.signIn();
    }

    @Test
    public void meTabOpensTestScreenWhoseButtonsRunTheirFeatures() throws Exception {
        MainPlanetActivity main = Robolectric.buildActivity(MainPlanetActivity.class).setup().get();
        main.findViewById(R.id.mineRadioBtn).performClick();
        View entry = main.findViewById(R.id.entry_test);
        assertTrue(entry.isShown());
        entry.performClick();
        Intent intent;
        // The main screen may start other activities first, so started intents are drained until
        // the test screen's intent appears.
        do {
            intent = shadowOf(main).getNextStartedActivity();
        } while (!intent.getComponent().getClassName().equals(TestPlanetActivity.class.getName()));
        TestPlanetActivity test = Robolectric.buildActivity(TestPlanetActivity.class, intent).setup().get();

        State state = TestEnv.server().state();
        // Clearing the stored objects first means the first key found must belong to this upload.
        state.s3.clear();
        test.findViewById(R.id.btn_test_s3).performClick();
        String key = TestEnv.await(() -> state.s3.keySet().stream().findFirst().orElse(null));
        // The key needs the fixed prefix, a four-digit and a two-digit path part, a 32-character
        // lowercase hex name and .jpg. The key itself is the failure message.
        assertTrue(key, key.matches("kkplanet/prod/avatar/\\d{4}/\\d{2}/[0-9a-f]{32}\\.jpg"));

        // Clearing the log means a match proves that this click logged a request to the S3
        // session-token path under the UrlStatInterceptor tag.
        ShadowLog.clear();
        test.findViewById(R.id.btn_baby_accept).performClick();
        assertTrue(ShadowLog.getLogsForTag("UrlStatInterceptor").stream()
                .anyMatch(l -> l.msg.startsWith("/kk/user/getS3SessionToken:")));

        test.findViewById(R.id.btn_test_nocoin_dialog).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof RechargeDialog);
        test.findViewById(R.id.btn_test_vip_dialog).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof SubVipDialog);
        // After the VIP dialog, the next activity the test screen started must be the login
        // screen.
        assertEquals(LoginPlanetActivity.class.getName(), shadowOf(test).getNextStartedActivity().getComponent().getClassName());
    }
}
