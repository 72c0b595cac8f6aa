/*
 * Tests the network client against the stub server end to end. The first test uses the app's
 * Retrofit setup for a guest fetch and then an authenticated balance fetch. Together they show
 * that the server read the encrypted device parameters and that the encrypted answers decoded into
 * data. The second test sends a bare request through only the decrypt interceptor and expects the
 * interceptor to reject the answer.
 */
package com.kk.planet.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.kk.planet.AppTestRunner;
import com.kk.planet.TestEnv;
import com.kk.planet.crypto.DecryptInterceptor;
import com.kk.planet.network.model.ApiResponse;
import com.kk.planet.network.model.BalanceResult;
import com.kk.planet.network.user.UserApi;
import com.kk.planet.network.user.UserBean;
import com.kk.planet.network.user.UserSession;
import com.kk.planet.stubserver.State;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/** J57: requests carry the encrypted device parameters and the session; answers are decrypted. */
@RunWith(AppTestRunner.class)
public class RetrofitClientTest {

    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
    }

    @Test
    public void signedRequestsReachTheServerAndAnswersAreDecrypted() throws Exception {
        ApiResponse<UserBean> guest = RetrofitClient.create(UserApi.class).getUser().execute().body();
        assertTrue(guest.isSuccess());
        State.User user = TestEnv.server().state().users.get(guest.data.getUserId());
        // The device value the server recorded came from the request's device parameters, so
        // reading it back shows they were decrypted.
        assertEquals("robolectric-device", user.device);

        // Stores the guest as the session, which the balance request then carries.
        UserSession.updateUserInfo(guest.data);
        ApiResponse<BalanceResult> balance = RetrofitClient.create(UserApi.class).getCoinLeft().execute().body();
        assertTrue(balance.isSuccess());
        assertNotNull(balance.data);
    }

    @Test
    public void plainAnswerIsADecryptError() throws Exception {
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(DecryptInterceptor.instance).build();
        String url = System.getProperty("kk.base.url") + "api/user/recList";
        try {
            client.newCall(new Request.Builder().url(url).build()).execute();
            fail();
        } catch (IOException e) {
            assertTrue(e.getMessage().startsWith("decrypt error"));
        }
    }
}
