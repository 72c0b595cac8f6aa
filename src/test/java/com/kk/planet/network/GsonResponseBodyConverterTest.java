/*
 * Checks how the app handles a session-ended answer from the stub server. The first test stores
 * the fetched user as the session and has the server end that session by signing the same account
 * in again. It then fetches user info so the ended token is used, and the app must open the login
 * screen, show the re-login toast and clear the session user. The second test shows that the same
 * error code, met with no stored session, starts no screen.
 */
package com.kk.planet.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.kk.planet.AppTestRunner;
import com.kk.planet.TestEnv;
import com.kk.planet.network.model.ApiResponse;
import com.kk.planet.network.model.BaseResponse;
import com.kk.planet.network.user.UserApi;
import com.kk.planet.network.user.UserBean;
import com.kk.planet.network.user.UserSession;
import com.kk.planet.prefs.PrefsStore;
import com.kk.planet.ui.UserInfoManager;
import com.kk.planet.ui.login.LoginPlanetActivity;
import com.kkplanet.chat.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


/** J6: a REST answer saying the session ended sends the user back to the login screen. */
@RunWith(AppTestRunner.class)
public class GsonResponseBodyConverterTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
    }

    @Test
    public void signInElsewhereKicksThisSessionOutToLogin() throws Exception {
        UserApi api = RetrofitClient.create(UserApi.class);
        UserBean me = api.getUser().execute().body().data;
        // Storing the user here gives later requests a token for the server to end.
        UserSession.updateUserInfo(me);
        // The same account signs in on another device: the server ends this device's token.
        assertEquals(0, api.login(me.getUserId(), me.getPassword()).execute().body().code);

        UserInfoManager.getSharedInstance().fetchUserInfoDefault();
        Intent login = TestEnv.await(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(LoginPlanetActivity.class.getName(), login.getComponent().getClassName());
        TestEnv.await(() -> app.getString(R.string.login_need_re_login_text).equals(ShadowToast.getTextOfLatestToast()));
        TestEnv.await(() -> UserSession.getUser() == null);
        // The stored user id survives the kick, while the session user is cleared.
        assertFalse(PrefsStore.getStringPref("kp_k_s_u_id", "").isEmpty());
    }

    @Test
    public void sessionErrorWithoutStoredTokenOpensNothing() throws Exception {
        // Nothing was stored after reset, so this request goes out without a session token.
        ApiResponse<?> answer = RetrofitClient.create(UserApi.class).getCoinLeft().execute().body();
        assertEquals(BaseResponse.KICKED_OUT, answer.code);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
