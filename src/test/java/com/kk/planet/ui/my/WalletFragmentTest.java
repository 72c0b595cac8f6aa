package com.kk.planet.ui.my;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.kk.planet.TestEnv;
import com.kk.planet.network.RetrofitClient;
import com.kk.planet.network.user.UserApi;
import com.kk.planet.network.user.UserSession;
import com.kk.planet.stubserver.State;
import com.kk.planet.ui.MainPlanetActivity;
import com.kk.planet.ui.UserInfoManager;
import com.kk.planet.ui.guide.MEContainerPlanetActivity;
import com.kkplanet.chat.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J46: the wallet, opened from the Me tab, buys a coin pack through the store and the server. */
@RunWith(RobolectricTestRunner.class)
public class WalletFragmentTest {
    private State.User me;
    private MEContainerPlanetActivity page;

    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
        BillingClient.setTestPurchase(null);
        UserSession.updateUserInfo(RetrofitClient.create(UserApi.class).getUser().execute().body().data);
        me = TestEnv.server().state().users.get(UserSession.getUserId());
        me.balance = 40;
        MainPlanetActivity main = Robolectric.buildActivity(MainPlanetActivity.class).setup().get();
        main.findViewById(R.id.mineRadioBtn).performClick();
        main.findViewById(R.id.area_wallet).performClick();
        page = Robolectric.buildActivity(MEContainerPlanetActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
    }

    /** The balance the list's header shows, once the list has laid it out. */
    private String balance() {
        TextView money = page.findViewById(R.id.money);
        return money == null ? null : money.getText().toString();
    }

    /** Taps the first pack's price and picks Google Pay in the chooser. */
    private void buyFirstPack() {
        RecyclerView list = page.findViewById(R.id.recycler_view);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.send_pay).performClick();
        ListView ways = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        ways.performItemClick(null, 0, 0);
    }

    @Test
    public void showsBalanceAndPacksAndCreditsOnlyAPurchaseTheServerAccepts() throws Exception {
        TestEnv.await(() -> "40".equals(balance()));
        RecyclerView list = page.findViewById(R.id.recycler_view);
        assertEquals(6, list.getAdapter().getItemCount());
        TextView price = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.send_pay);
        assertEquals("$0.99", price.getText().toString());

        // The store stand-in answers unpaid: nothing is credited.
        buyFirstPack();
        TestEnv.await(() -> true);
        assertEquals(40, me.balance);
        assertEquals("40", balance());

        BillingClient.setTestPurchase(new Purchase(
                "{\"productId\":\"coin_60\",\"purchaseToken\":\"w1\",\"purchaseState\":0}", "sig"));
        buyFirstPack();
        TestEnv.await(() -> "100".equals(balance()));
        assertEquals(100, me.balance);
    }
}
