/*
 * Tests the wallet page of the Me container against the stub server, with an unpaid guest holding
 * 40 coins. balance reads the header line, buyFirstPack taps the first pack and picks a way to
 * pay, and openPayPage follows the web route up to the order id. One test buys through the store
 * and expects the balance and paid status to refresh. The other pauses and resumes the wallet, as
 * leaving for the pay page and coming back would, and expects coins only once the server marks the
 * order paid.
 */
package com.kk.planet.ui.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.kk.planet.AppTestRunner;
import com.kk.planet.TestEnv;
import com.kk.planet.membership.MembershipManager;
import com.kk.planet.membership.model.UserInfo;
import com.kk.planet.stubserver.State;
import com.kk.planet.ui.guide.MEContainerPlanetActivity;
import com.kkplanet.chat.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;

/**
 * J46: the wallet, opened from the Me tab, buys a coin pack through the store and the server, or on
 * the web pay page; J54: the purchase refreshes balance and paid status.
 */
@RunWith(AppTestRunner.class)
public class WalletFragmentTest {
    private State.User me;
    /**
     * Kept as a controller rather than just the activity so the pay-page test can pause and resume
     * the wallet.
     */
    private ActivityController<MEContainerPlanetActivity> wallet;
    private MEContainerPlanetActivity page;

    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
        me = TestEnv.signInUnpaidGuest();
        me.balance = 40;
        wallet = TestEnv.openMePage(R.id.area_wallet, true);
        page = wallet.get();
    }

    /** The balance the list's header shows, once the list has laid it out. */
    private String balance() {
        TextView money = page.findViewById(R.id.money);
        // Null until the list has bound its header, so callers poll with TestEnv.await instead of
        // reading once.
        return money == null ? null : money.getText().toString();
    }

    /** Taps the first pack's price and picks a way to pay in the chooser: 0 Google Pay, 1 Paytm. */
    private void buyFirstPack(int way) throws Exception {
        RecyclerView list = page.findViewById(R.id.recycler_view);
        // Position 0 holds the balance header, so position 1 is the first pack; 'way' is both the
        // chooser position and id.
        TestEnv.await(() -> list.findViewHolderForAdapterPosition(1)).itemView.findViewById(R.id.send_pay).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, way, way);
    }

    @Test
    public void showsBalanceAndPacksAndCreditsAPurchaseTheServerAccepts() throws Exception {
        TestEnv.await(() -> "40".equals(balance()));
        RecyclerView list = page.findViewById(R.id.recycler_view);
        // Six adapter items: the header plus five packs.
        assertEquals(6, list.getAdapter().getItemCount());
        TextView price = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.send_pay);
        assertEquals("$0.99", price.getText().toString());

        BillingClient.setTestPurchase(new Purchase(
                "{\"productId\":\"coin_60\",\"purchaseToken\":\"w1\",\"purchaseState\":0}", "sig"));
        buyFirstPack(0);
        // The coin_60 purchase takes 40 to 100, checked both on screen and on the server's user.
        TestEnv.await(() -> "100".equals(balance()));
        assertEquals(100, me.balance);
        TestEnv.await(() -> {
            UserInfo info = MembershipManager.getInstance().getUserInfo();
            // paid must be true and cached false, so the paid status has to come from a fresh
            // server reply, not a stored copy.
            return info.paid && !info.cached;
        });
    }

    /** Paytm: the pay page opens on the order, which the test loads as the page's web view would. */
    private String openPayPage() throws Exception {
        buyFirstPack(1);
        // The wallet starts the container for result with the pay URL in its args bundle; the test
        // fetches that URL itself, as the web view would, and expects the order still pending.
        String url = TestEnv.await(() -> shadowOf(page).getNextStartedActivityForResult())
                .intent.getBundleExtra("kp_container_args").getString("url");
        try (java.io.InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes()).contains("PENDING"));
        }
        // Pausing stands for leaving the wallet for the pay page; the following resume makes the
        // wallet ask for the order's status.
        wallet.pause();
        // The order id is the URL's last path segment, so ".../pay/abc" gives "abc".
        return url.substring(url.lastIndexOf('/') + 1);
    }

    @Test
    public void payPageCreditsOnlyAPaidOrderWhenItCloses() throws Exception {
        TestEnv.await(() -> "40".equals(balance()));
        openPayPage();
        assertEquals(40, me.balance);
        // Closed unpaid: the order's status is asked and the wallet keeps the balance.
        wallet.resume();
        // Waits for the status query to finish, so the unchanged 40 is read after the reply and
        // not before it arrives.
        TestEnv.awaitRequests();
        assertEquals("40", balance());

        String order = openPayPage();
        // The second order is marked paid on the server before the wallet resumes, so the status
        // check on resume credits the 60 coins.
        TestEnv.server().state().payOrder(order);
        wallet.resume();
        TestEnv.await(() -> "100".equals(balance()));
    }
}
