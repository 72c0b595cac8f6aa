/*
 * Checks the analytics wiring against a user fetched from the stub server and stored in the
 * session during setUp. Building the splash must make the tracker instances available, and
 * trackEvent must add user fields to the caller's parameters. The generated device id must be
 * stored and then reused. The user level string must follow the user's level, VIP time and
 * configured level limit.
 */
package com.kk.planet.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.kk.planet.AppTestRunner;
import com.kk.planet.TestEnv;
import com.kk.planet.network.RetrofitClient;
import com.kk.planet.network.model.CommonConfig;
import com.kk.planet.network.user.UserApi;
import com.kk.planet.network.user.UserBean;
import com.kk.planet.network.user.UserSession;
import com.kk.planet.prefs.PrefsStore;
import com.kk.planet.ui.SplashPlanetActivity;
import com.kk.planet.utils.CommonConfigUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/** J58: the application starts Flurry, AppsFlyer and Tenjin; the screens' events and the user-level rule. */
@RunWith(AppTestRunner.class)
public class AnalyticsTest {
    private UserBean user;

    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
        // The fetched user is kept so that a test can change it and store it again.
        user = RetrofitClient.create(UserApi.class).getUser().execute().body().data;
        UserSession.updateUserInfo(user);
    }

    @Test
    public void appStartInitialisesTrackersThatScreensReport() {
        // The splash reports its page view through AnalyticsManager, which has no provider without the app's init.
        Robolectric.buildActivity(SplashPlanetActivity.class).setup();
        assertNotNull(TenjinTracker.getInstance());

        Map<String, Object> params = new HashMap<>();
        params.put("kp_source", "test");
        AppsFlyerHelper.trackEvent("kp_benefit_dialog_show", params);
        // trackEvent writes the added fields into the caller's own map, so the assertions read
        // them back from params.
        assertEquals(UserSession.getUserId(), params.get("kp_k_us"));
        assertEquals(1044, params.get("kp_k_vc"));
        assertFalse(AppsFlyerHelper.getAppsFlyerUid().isEmpty());
    }

    @Test
    public void deviceIdIsGeneratedOnceAndKept() {
        DefaultAnalyticsProvider provider = new DefaultAnalyticsProvider();
        String id = provider.getDeviceId(RuntimeEnvironment.getApplication());
        // A fresh id is 32 lowercase hex characters, and it is stored under kp_key_tk.
        assertTrue(id, id.matches("[0-9a-f]{32}"));
        assertEquals(id, PrefsStore.getStringPref("kp_key_tk", ""));
        PrefsStore.putStringPref("kp_key_tk", "kept");
        // A stored value wins over generation, so the replaced value comes back unchanged.
        assertEquals("kept", provider.getDeviceId(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void userLevelSplitsVipAndLevelAboveTheConfiguredLimit() {
        // Clears any saved config, so the first check runs without a configured limit.
        CommonConfigUtil.reset();
        user.level = 31;
        UserSession.updateUserInfo(user);
        UserSession.setVipTime(-1);
        // Level 31, no VIP time and no saved config give "5".
        assertEquals("5", PageTrackerKt.getUserLevel());

        CommonConfig config = new CommonConfig();
        config.levelLimit = 31;
        CommonConfigUtil.saveConfig(config);
        // The same user gives "6" once levelLimit 31 is saved, and "2" once VIP time lies a minute
        // ahead.
        assertEquals("6", PageTrackerKt.getUserLevel());
        UserSession.setVipTime(System.currentTimeMillis() + 60_000);
        assertEquals("2", PageTrackerKt.getUserLevel());
        // The config object is changed after saveConfig, and the next result is expected to
        // reflect that change.
        config.levelLimit = 30;
        assertEquals("1", PageTrackerKt.getUserLevel());
        // Cleared again so the saved config does not reach other tests.
        CommonConfigUtil.reset();
    }
}
