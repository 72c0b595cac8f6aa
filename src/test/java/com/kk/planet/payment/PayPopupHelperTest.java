/*
 * Checks which offer pressing back in the wallet brings up, and the purchase of the get-one-free
 * offer. setUp signs in an unpaid guest and keeps its server-side record in me, and tests change
 * its paid flag and balance before calling backFromWallet. backFromWallet opens the wallet from
 * the main screen, waits until balance and membership info match the server, then presses back.
 * The offer shown is found by its class-name fragment tag. A shown offer keeps the wallet open,
 * while no offer lets it finish.
 */
package com.kk.planet.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.kk.planet.AppTestRunner;
import com.kk.planet.TestEnv;
import com.kk.planet.membership.MembershipManager;
import com.kk.planet.membership.model.UserInfo;
import com.kk.planet.network.model.BalanceResult;
import com.kk.planet.payment.popup.dialog.OldUserRepurchaseDialog;
import com.kk.planet.payment.popup.dialog.RepurchaseRepository;
import com.kk.planet.stubserver.State;
import com.kk.planet.ui.MainPlanetActivity;
import com.kk.planet.ui.SettingsLauncher;
import com.kk.planet.ui.UserInfoManager;
import com.kk.planet.ui.charge.NewUserBenefitDialog;
import com.kk.planet.ui.guide.MEContainerPlanetActivity;
import com.kkplanet.chat.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** J52 (which offer the wallet's back shows) and J49 (the "get one free" offer bought). */
@RunWith(AppTestRunner.class)
public class PayPopupHelperTest {
    private State.User me;

    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
        // Clears the repository singleton that an earlier test may have filled.
        TestEnv.setStatic(RepurchaseRepository.class, "instance", null);
        me = TestEnv.signInUnpaidGuest();
    }

    /** Opens the wallet from the main screen and presses back once balance and paid status are in. */
    private MEContainerPlanetActivity backFromWallet() throws Exception {
        MainPlanetActivity main = Robolectric.buildActivity(MainPlanetActivity.class).setup().get();
        SettingsLauncher.startActivityPage(main, new Bundle(), 1);
        MEContainerPlanetActivity page = TestEnv.openStarted(main, true).get();
        MembershipManager.getInstance().refreshUserInfo();
        TestEnv.await(() -> {
            BalanceResult b = UserInfoManager.obtain().getUserInfoLiveData().getValue();
            UserInfo info = MembershipManager.getInstance().getUserInfo();
            // cached being false means the membership info came from the server rather than a
            // stored copy, so the offer choice uses the values set on me.
            return b != null && b.getBalance() == me.balance && !info.cached && info.paid == me.paid;
        });
        page.onBackPressed();
        return page;
    }

    private static Fragment dialog(MEContainerPlanetActivity page, Class<?> type) {
        return page.getSupportFragmentManager().findFragmentByTag(type.getName());
    }

    @Test
    public void newUnpaidUserGetsTheNewUserOffer() throws Exception {
        MEContainerPlanetActivity page = backFromWallet();
        TestEnv.await(() -> dialog(page, NewUserBenefitDialog.class));
        assertFalse(page.isFinishing());
    }

    @Test
    public void paidUserWithCoinsLeavesWithoutOffer() throws Exception {
        // Changing the server record before opening the wallet makes the app read these values.
        me.paid = true;
        me.balance = 100;
        assertTrue(backFromWallet().isFinishing());
    }

    @Test
    public void paidUserLowOnCoinsBuysGetOneFree() throws Exception {
        me.paid = true;
        // Ten coins counts as low here, while a hundred does not.
        me.balance = 10;
        MEContainerPlanetActivity page = backFromWallet();
        Fragment offer = TestEnv.await(() -> dialog(page, OldUserRepurchaseDialog.class));
        // Waits for the offer's pay button to exist and be enabled before it is clicked.
        View pay = TestEnv.await(() -> offer.getView() != null && offer.getView().findViewById(R.id.pay).isEnabled()
                ? offer.getView().findViewById(R.id.pay) : null);
        assertEquals("300 x2", ((TextView) offer.getView().findViewById(R.id.discount)).getText().toString());

        // Sets the purchase that the test billing client hands back.
        BillingClient.setTestPurchase(new Purchase(
                "{\"productId\":\"one_free_600\",\"purchaseToken\":\"r1\",\"purchaseState\":0}", "sig"));
        // Pay opens a list dialog, and picking its first entry completes the purchase.
        pay.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        TestEnv.await(() -> !offer.isAdded());
        assertTrue(me.doubled);
        // Starting at 10 coins, the 600 bought bring the balance to 610, and the offer's doubling
        // is recorded.
        assertEquals(610, me.balance);
    }
}
