/*
 * Owns a Play BillingClient that is built on first use, and runs tasks once that client is
 * connected. A task that arrives while the client is not ready is queued together with its failure
 * callback, and only one connection attempt is started for the whole queue; BillingStateListener
 * receives the outcome of that attempt. Purchase updates from Play are converted into PurchaseInfo
 * on the calling thread. They are then posted to the main thread as a PurchaseUpdateTask wrapped
 * in SafeRunnable.
 */
package com.galvovel.sdk.internal;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Google Play Billing wrapper. Purchase updates are converted and handed to the main thread.
 */
public final class BillingManager implements PurchasesUpdatedListener {
    public final PayManager host;
    public BillingClient billingClient;
    /**
     * True while a startConnection call is outstanding, so that later enqueue calls only add to
     * the queues and do not start a second connection.
     */
    public boolean connecting;
    /**
     * The two lists act as parallel queues: enqueueWhenReady adds a runnable and its failure
     * callback together, so each index pairs one task with its callback.
     */
    public final ArrayList pendingRunnables = new ArrayList();
    public final ArrayList pendingCallbacks = new ArrayList();

    public BillingManager(PayManager host) {
        this.host = host;
    }

    public final void enqueueWhenReady(Runnable task, BillingCallback onConnectFailed) {
        // The client is built with the app context and with this object as the purchase listener,
        // and pending purchases are enabled for one-time products.
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(ActivityTracker.getAppContext())
                    .setListener(this)
                    .enablePendingPurchases(
                            PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                    .build();
        }
        if (billingClient.isReady()) {
            task.run();
            return;
        }
        pendingRunnables.add(task);
        pendingCallbacks.add(onConnectFailed);
        if (connecting) return;
        connecting = true;
        billingClient.startConnection(new BillingStateListener(this));
    }

    @Override
    public final void onPurchasesUpdated(BillingResult billingResult, List purchaseList) {
        ArrayList list = toPurchaseInfos(purchaseList);
        MainThread.getMainHandler().post(
                new SafeRunnable(new PurchaseUpdateTask(this, billingResult, list)));
    }

    /** Converts Play purchases into {@link PurchaseInfo} entries. */
    public static ArrayList toPurchaseInfos(List purchases) {
        ArrayList out = new ArrayList();
        if (purchases == null) return out;
        for (Object o : purchases) {
            Purchase p = (Purchase) o;
            PurchaseInfo info = new PurchaseInfo();
            info.purchaseToken = p.getPurchaseToken();
            List products = p.getProducts();
            // Only the first product id is kept, and a purchase with no products gets an empty id.
            info.productId = (products != null && !products.isEmpty()) ? (String) products.get(0) : "";
            info.purchaseState = p.getPurchaseState();
            AccountIdentifiers ids = p.getAccountIdentifiers();
            String id = ids == null ? null : ids.getObfuscatedAccountId();
            info.accountId = id == null ? "" : id;
            info.packageName = p.getPackageName();
            out.add(info);
        }
        return out;
    }

}
