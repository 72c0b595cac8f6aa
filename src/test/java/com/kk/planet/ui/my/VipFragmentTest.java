/*
 * Drives the VIP page of the Me container against the stub server. setUp signs in an unpaid guest,
 * makes the server send the local-currency flag, waits for the config to pick it up, and only then
 * opens the page. The single test first checks the plan prices and the back-press confirmation. It
 * then buys a plan that the store reports through BillingClient.setTestPurchase and the server
 * accepts, after which a back press finishes the page directly.
 */
package com.kk.planet.ui.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.kk.planet.AppTestRunner;
import com.kk.planet.TestEnv;
import com.kk.planet.config.ConfigManager;
import com.kk.planet.network.user.UserSession;
import com.kk.planet.stubserver.State;
import com.kk.planet.ui.SubVipDialog;
import com.kk.planet.ui.guide.MEContainerPlanetActivity;
import com.kkplanet.chat.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

/**
 * J47, J53: the VIP page, opened from the Me tab, shows the plans (with the local-currency price when
 * the cloud config says so) and subscribes through the store and the server.
 */
@RunWith(AppTestRunner.class)
public class VipFragmentTest {
    private State.User me;
    private MEContainerPlanetActivity page;

    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
        me = TestEnv.signInUnpaidGuest();
        // Nulling the static instance makes ConfigManager.getInstance build a new one, so the
        // config is fetched after showCurrencyPrice is set on the server rather than reused from
        // an earlier test.
        TestEnv.setStatic(ConfigManager.class, "instance", null);
        TestEnv.server().state().showCurrencyPrice = true;
        // The page opened next reads the flag when it binds the plans, so the flag must already be
        // loaded.
        TestEnv.await(() -> ConfigManager.getInstance().showCurrencyPrice);
        page = TestEnv.openMePage(R.id.area_vip, true).get();
    }

    /**
     * Picks item 0 of the payment chooser; the purchase must be queued before this call for the
     * store to return it.
     */
    private void subscribe() {
        page.findViewById(R.id.send_btn_tv).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
    }

    @Test
    public void plansShowWithTheLocalPriceAndAnAcceptedSubscriptionMakesVip() throws Exception {
        // A tag on the third card is the sign that all plans are bound.
        TestEnv.await(() -> page.findViewById(R.id.card_ll_3).getTag());
        TextView price = page.findViewById(R.id.card_ll_2).findViewById(R.id.price);
        assertEquals("$14.99", price.getText().toString());
        TextView money = page.findViewById(R.id.card_ll_2).findViewById(R.id.money);
        // The local-currency line turns visible only after the flag is applied, so it is awaited
        // rather than read at once.
        TestEnv.await(() -> money.getVisibility() == View.VISIBLE);
        assertEquals("USD 14.99", money.getText().toString());

        // Back of a non-VIP user asks first; cancel stays on the page.
        page.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        exit.findViewById(R.id.btn_cancel).performClick();
        assertFalse(page.isFinishing());

        BillingClient.setTestPurchase(new Purchase(
                "{\"productId\":\"vip_30\",\"purchaseToken\":\"v1\",\"purchaseState\":0}", "sig"));
        subscribe();
        // SubVipDialog appears at the end of the store-then-server flow; the server's record is
        // checked here, and the local session, which may update later, is awaited next.
        TestEnv.await(() -> ShadowDialog.getLatestDialog() instanceof SubVipDialog);
        assertTrue(me.isVip());
        TestEnv.await(UserSession::isVipActive);
        // Once the user is VIP, back press finishes the page without the confirmation dialog.
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }
}
