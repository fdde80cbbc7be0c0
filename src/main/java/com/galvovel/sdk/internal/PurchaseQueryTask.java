package com.galvovel.sdk.internal;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reconciles the stored pending purchases with what the billing library currently returns, on the
 * main thread. A failed query logs a warning and leaves storage untouched. Otherwise only stored
 * entries whose purchase_token is among the returned purchases are kept and saved back. Each
 * returned purchase with purchaseState 1 is then passed to recordPurchase.
 */
public final class PurchaseQueryTask implements Runnable {
    public final PurchasesListener listener;
    public final BillingResult result;
    public final java.util.ArrayList purchases;

    public PurchaseQueryTask(PurchasesListener listener, BillingResult result, java.util.ArrayList purchases) {
        this.listener = listener;
        this.result = result;
        this.purchases = purchases;
    }

    @Override
    public final void run() {
        final boolean ok = result.getResponseCode() == BillingClient.BillingResponseCode.OK;
        final java.util.ArrayList pl = purchases;
        if (!ok) {
            Log.w("NovaSDK", "queryPurchasesAsync failed - keep pending list");
            return;
        }
        // Holds the purchase tokens the library returned, for quick lookups.
        final java.util.HashSet finished = new java.util.HashSet();
        for (Object o : pl) {
            final PurchaseInfo p = (PurchaseInfo) o;
            finished.add(p.purchaseToken);
        }
        final PayManager payStore = listener.task.purchaseManager.manager;
        final JSONArray loadedPending = payStore.loadPendingPurchases();
        final JSONArray kept = new JSONArray();
        for (int i = 0; i < loadedPending.length(); i++) {
            final JSONObject pp = loadedPending.optJSONObject(i);
            // Stored entries whose token was not returned are dropped, and so are non-object
            // entries. For example, with stored tokens A and B and returned A, only A is saved.
            if (pp != null && finished.contains(pp.optString("purchase_token"))) {
                kept.put(pp);
            }
        }
        payStore.savePendingPurchases(kept);
        for (Object o : pl) {
            final PurchaseInfo p = (PurchaseInfo) o;
            // Only purchases whose purchaseState equals 1 are recorded; the others are skipped.
            if (p.purchaseState == 1) {
                listener.task.purchaseManager.manager.recordPurchase(p);
            }
        }
    }
}
