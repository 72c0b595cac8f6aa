package com.kk.planet.membership;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.kk.planet.AppTestRunner;
import com.kk.planet.TestEnv;
import com.kk.planet.membership.model.UserInfo;
import com.kk.planet.network.RetrofitClient;
import com.kk.planet.network.model.BalanceResult;
import com.kk.planet.network.model.ChargeProduct;
import com.kk.planet.network.user.UserApi;
import com.kk.planet.network.user.UserSession;
import com.kk.planet.stubserver.State;
import com.kk.planet.ui.MainPlanetActivity;
import com.kk.planet.ui.UserInfoManager;
import com.kk.planet.ui.my.LoginHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** J54: a verified purchase refreshes balance, VIP time and paid status; a reused purchase is refused. */
@RunWith(AppTestRunner.class)
public class MembershipManagerTest {
    private final List<String> outcome = new ArrayList<>();

    private void pay(MainPlanetActivity main, ChargeProduct product) {
        BillingClient.setTestPurchase(purchase());
        LoginHelper.startPay(main, product, new LoginHelper.LoginCallback() {
            @Override
            public void onSuccess() {
                outcome.add("success");
            }

            @Override
            public void onFailed(int code) {
                outcome.add("failed " + code);
            }
        });
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
    }

    private static Purchase purchase() {
        try {
            return new Purchase("{\"productId\":\"coin_1400\",\"purchaseToken\":\"m1\",\"purchaseState\":0}", "sig");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void purchaseRefreshesBalanceVipAndPaidStatusOnce() throws Exception {
        TestEnv.reset();
        State.User me = TestEnv.signInUnpaidGuest();
        MainPlanetActivity main = Robolectric.buildActivity(MainPlanetActivity.class).setup().get();
        ChargeProduct pack = RetrofitClient.create(UserApi.class).getCurrencyList("COIN", "USD").execute()
                .body().data.stream().filter(p -> p.productId.equals("coin_1400")).findFirst().get();

        pay(main, pack);
        TestEnv.await(() -> outcome.size() == 1);
        assertEquals("success", outcome.get(0));
        TestEnv.await(() -> {
            BalanceResult b = UserInfoManager.obtain().getUserInfoLiveData().getValue();
            UserInfo info = MembershipManager.getInstance().getUserInfo();
            return b != null && b.getBalance() == 1400 && info.paid && !info.cached;
        });
        assertTrue(UserSession.isVipActive());

        // The store's record of that purchase sent again: the server refuses it, nothing more is credited.
        pay(main, pack);
        TestEnv.await(() -> outcome.size() == 2);
        assertEquals("failed 409", outcome.get(1));
        assertEquals(1400, me.balance);
    }
}
