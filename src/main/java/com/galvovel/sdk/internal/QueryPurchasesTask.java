/*
 * Asks the billing client for the user's in-app purchases. The answer flows through
 * PurchasesListener to PurchaseQueryTask, which reaches the PayManager through the stored restore
 * context.
 */
package com.galvovel.sdk.internal;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.QueryPurchasesParams;

public final class QueryPurchasesTask implements Runnable {
    public final BillingManager manager;
    public final RestoreContext purchaseManager;

    public QueryPurchasesTask(BillingManager manager, RestoreContext purchaseManager) {
        this.manager = manager;
        this.purchaseManager = purchaseManager;
    }

    @Override
    public final void run() {
        // Only INAPP purchases are requested, so other product types are never reconciled here.
        manager.billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP).build(),
                new PurchasesListener(this));
    }
}
