/*
 * Follows the new-user offer for an unpaid guest across screens. From the main screen the test
 * opens the wallet, waits for the server's user info, and backs out so that the wallet shows the
 * offer dialog. A fresh main screen must then show the offer again, with a floating countdown view
 * added to its window manager. A test purchase set on BillingClient is paid through the offer, and
 * the test checks that the server credits the coins and bonus, marks the user, that the floating
 * view is removed, and that the offer will not show again.
 */
package com.kk.planet.ui.charge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
import com.kk.planet.stubserver.State;
import com.kk.planet.ui.MainPlanetActivity;
import com.kk.planet.ui.SettingsLauncher;
import com.kk.planet.ui.guide.MEContainerPlanetActivity;
import com.kkplanet.chat.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * J48: the new-user offer, first shown on the wallet's back; then the main screen shows it again
 * (J52) with its floating countdown (J60, PageTracker), and buying it credits the coins and ends both.
 */
@RunWith(AppTestRunner.class)
public class NewUserBenefitDialogTest {
    private State.User me;

    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
        me = TestEnv.signInUnpaidGuest();
    }

    @Test
    public void offerRunsUntilBoughtThenCreditsAndCloses() throws Exception {
        MainPlanetActivity first = Robolectric.buildActivity(MainPlanetActivity.class).setup().get();
        // Opens settings page 1 from the main screen; openStarted builds the wallet activity that
        // this started.
        SettingsLauncher.startActivityPage(first, new Bundle(), 1);
        MEContainerPlanetActivity wallet = TestEnv.openStarted(first, true).get();
        // The back decides on the user's paid status, so it waits for the server's.
        TestEnv.await(() -> MembershipManager.getInstance().getUserInfo() != null && !MembershipManager.getInstance().getUserInfo().cached);
        wallet.onBackPressed();
        TestEnv.await(() -> wallet.getSupportFragmentManager().findFragmentByTag(NewUserBenefitDialog.class.getName()));

        // The next main screen shows the offer and its floating countdown.
        MainPlanetActivity main = Robolectric.buildActivity(MainPlanetActivity.class).setup().get();
        Fragment offer = TestEnv.await(() -> main.getSupportFragmentManager().findFragmentByTag(NewUserBenefitDialog.class.getName()));
        ShadowWindowManagerImpl windows = Shadow.extract(main.getWindowManager());
        // The countdown is the first TextView among the views added to the window manager.
        View floating = windows.getViews().stream().filter(v -> v instanceof TextView).findFirst().get();
        // The text must contain 00:29:, so the countdown shows twenty-nine minutes and some
        // seconds left.
        assertTrue(((TextView) floating).getText().toString().contains("00:29:"));
        // Polls until the pay button is enabled before reading the coin labels and clicking it.
        View pay = TestEnv.await(() -> offer.getView().findViewById(R.id.pay).isEnabled() ? offer.getView().findViewById(R.id.pay) : null);
        assertEquals("600", ((TextView) offer.getView().findViewById(R.id.pay_btn_coin_num)).getText().toString());
        assertEquals("200 free", ((TextView) offer.getView().findViewById(R.id.pay_btn_coin_bonus_num)).getText().toString());

        // Presets the purchase the billing client will report: the new_user_600 product with a
        // purchaseState of 0.
        BillingClient.setTestPurchase(new Purchase(
                "{\"productId\":\"new_user_600\",\"purchaseToken\":\"n1\",\"purchaseState\":0}", "sig"));
        pay.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        TestEnv.await(() -> !offer.isAdded());
        // The server balance must be 800, which matches the offer's 600 coins plus its 200 bonus.
        assertEquals(800, me.balance);
        assertTrue(me.newer);
        // A null parent shows that the floating countdown was taken off the window.
        assertNull(floating.getParent());
        // Once the offer is bought, tryShow returns false for this main screen.
        assertFalse(NewUserBenefitDialog.tryShow(main, null, "kp_m_main"));
    }
}
