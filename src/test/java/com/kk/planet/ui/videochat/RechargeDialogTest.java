/*
 * Tests the quick recharge dialog of a call and the recharge guide shown after a call runs out of
 * coins. Both are shown over a MainPlanetActivity set up per test. The shared LoginCallback
 * appends each outcome to a list, so the tests can assert the order and codes of the callbacks.
 * Closing reports a failure of -1, and buying the first coin option through the store reports
 * success and credits the coins. The guide waits for its owner screen to be destroyed and then
 * opens the wallet from the screen left beneath.
 */
package com.kk.planet.ui.videochat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.kk.planet.AppTestRunner;
import com.kk.planet.TestEnv;
import com.kk.planet.stubserver.State;
import com.kk.planet.ui.MainPlanetActivity;
import com.kk.planet.ui.my.LoginHelper;
import com.kk.planet.ui.my.WalletFragment;
import com.kkplanet.chat.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** J50: the quick recharge dialog of a call; J51: the recharge guide after a call ran out of coins. */
@RunWith(AppTestRunner.class)
public class RechargeDialogTest {
    private State.User me;
    private MainPlanetActivity main;
    /**
     * One entry per callback, in the order the dialogs call them.
     */
    private final List<String> outcome = new ArrayList<>();
    private final LoginHelper.LoginCallback caller = new LoginHelper.LoginCallback() {
        @Override
        public void onSuccess() {
            outcome.add("success");
        }

        @Override
        public void onFailed(int code) {
            outcome.add("failed " + code);
        }
    };

    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
        me = TestEnv.signInUnpaidGuest();
        main = Robolectric.buildActivity(MainPlanetActivity.class).setup().get();
    }

    /**
     * The first option's price fills in asynchronously once the store's products load, so it is
     * awaited; 300 coins at $4.99 is the option the purchase test buys.
     */
    private RechargeDialog show() throws Exception {
        RechargeDialog dialog = new RechargeDialog(main, caller, "kp_video_chat", "1");
        dialog.show();
        TextView price = dialog.findViewById(R.id.coin1_price);
        TestEnv.await(() -> price.getText().length() > 0);
        assertEquals("$4.99", price.getText().toString());
        assertEquals("300", ((TextView) dialog.findViewById(R.id.coin1_coin_number)).getText().toString());
        return dialog;
    }

    @Test
    public void closeFailsToTheCallerAndAPurchaseSucceeds() throws Exception {
        RechargeDialog dialog = show();
        dialog.findViewById(R.id.close_icon).performClick();
        // Closing reports code -1 through onFailed and also dismisses the dialog.
        assertEquals(List.of("failed -1"), outcome);
        assertFalse(dialog.isShowing());

        // A fresh dialog is needed because the first one is dismissed; outcome still holds "failed
        // -1".
        dialog = show();
        BillingClient.setTestPurchase(new Purchase(
                "{\"productId\":\"quick_300\",\"purchaseToken\":\"q1\",\"purchaseState\":0}", "sig"));
        dialog.findViewById(R.id.coin1).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // Two entries are awaited because the first is left over from the closed dialog.
        TestEnv.await(() -> outcome.size() == 2);
        assertEquals("success", outcome.get(1));
        // The quick_300 purchase reaches the server's user as 300 coins.
        assertEquals(300, me.balance);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void closeWithoutACallerCloses() {
        // With a null caller, close must still dismiss without calling back.
        RechargeDialog dialog = new RechargeDialog(main, null, "kp_video_chat", "1");
        dialog.show();
        dialog.findViewById(R.id.close_icon).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void guideShowsOnTheNextScreenWhenTheCallEndsAndOpensTheWallet() {
        ActivityController<MainPlanetActivity> call = Robolectric.buildActivity(MainPlanetActivity.class).setup();
        // Registered on a separate call screen, the guide shows only after that screen goes
        // through pause, stop and destroy.
        GuideRechargeDialog.showWhenOwnerDestroyed(call.get(), "");
        call.pause().stop().destroy();
        GuideRechargeDialog guide = (GuideRechargeDialog) ShadowDialog.getLatestDialog();
        assertTrue(guide.isShowing());
        guide.findViewById(R.id.btn_action).performClick();
        // The action button starts the container for result from main, the screen left on top,
        // naming the wallet fragment as its page.
        assertEquals(WalletFragment.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getStringExtra("kp_container_page"));
        assertFalse(guide.isShowing());
    }
}
