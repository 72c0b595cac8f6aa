/*
 * Shares one BillingClient between pages. users counts connect calls against disconnect calls,
 * pending holds work until setup finishes, and purchaseListener holds the listener of the purchase
 * in flight. The client is built lazily and ended when the last user leaves, so later work builds
 * a new one.
 */
package com.kk.planet.network;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.kk.planet.MeetPlanetApp;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's one Google Play Billing client. Pages connect while they show store prices (connect
 * and disconnect are counted); a query waits for the connection; a launched purchase reports the
 * store's answer to the listener given with it.
 */
public class BillingManager implements PurchasesUpdatedListener {
    private static final BillingManager INSTANCE = new BillingManager();

    private BillingClient client;
    /**
     * True from startConnection until its setup or disconnect callback, so a request made
     * meanwhile only queues its task instead of starting a second connection.
     */
    private boolean connecting;
    private int users;
    private final List<Runnable> pending = new ArrayList<>();
    private PurchasesUpdatedListener purchaseListener;

    public static BillingManager getInstance() {
        return INSTANCE;
    }

    public void connect() {
        users++;
        whenConnected(null);
    }

    public void disconnect() {
        // Two connected pages give users 2; the first disconnect leaves 1 and the client stays.
        // The client ends only on the step from 1 to 0 with no connection in progress, and a
        // disconnect at 0 changes nothing.
        if (users > 0 && --users == 0 && client != null && !connecting) {
            client.endConnection();
            client = null;
        }
    }

    /** Store details of the ids; type is "inapp" or "subs". */
    public void querySkuDetails(String type, List<String> skus, SkuDetailsResponseListener listener) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(new ArrayList<>(skus)).setType(type).build();
        whenConnected(() -> client.querySkuDetailsAsync(params, listener));
    }

    public void launchPurchase(Activity activity, SkuDetails details, PurchasesUpdatedListener listener) {
        whenConnected(() -> {
            // One listener at a time: a later launch replaces this one.
            purchaseListener = listener;
            BillingResult result = client.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(details).build());
            // When the flow cannot start, its error goes through onPurchasesUpdated with null
            // purchases, so the listener hears of it the same way as a store answer.
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                onPurchasesUpdated(result, null);
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        PurchasesUpdatedListener listener = purchaseListener;
        // Cleared before the call, so each launch gets one answer; an update that arrives with no
        // listener waiting is not passed on.
        purchaseListener = null;
        if (listener != null) {
            listener.onPurchasesUpdated(billingResult, purchases);
        }
    }

    /** Runs the task once the client is set up; a failed setup still runs it, and the client answers the error. */
    private void whenConnected(Runnable task) {
        if (task != null) {
            pending.add(task);
        }
        if (client == null) {
            client = BillingClient.newBuilder(MeetPlanetApp.getAppContext()).setListener(this).enablePendingPurchases().build();
        }
        if (client.isReady()) {
            runPending();
        } else if (!connecting) {
            connecting = true;
            client.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    connecting = false;
                    runPending();
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // Clearing the flag lets the next whenConnected start a new connection; queued
                    // tasks stay in pending until then.
                    connecting = false;
                }
            });
        }
    }

    private void runPending() {
        // Tasks run from a copy after pending is emptied, so a task that queues more work does not
        // change the list being looped over.
        List<Runnable> tasks = new ArrayList<>(pending);
        pending.clear();
        for (Runnable task : tasks) {
            task.run();
        }
    }
}
