/*
 * Converts the billing library's purchase list into PurchaseInfo objects on the callback thread.
 * It then posts a PurchaseQueryTask with the result to the main thread, wrapped in SafeRunnable,
 * for reconciliation.
 */
package com.galvovel.sdk.internal;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesResponseListener;

import java.util.List;

public final class PurchasesListener implements PurchasesResponseListener {
    public final QueryPurchasesTask task;

    public PurchasesListener(QueryPurchasesTask task) {
        this.task = task;
    }

    @Override
    public final void onQueryPurchasesResponse(BillingResult billingResult, List list) {
        final java.util.ArrayList purchases = BillingManager.toPurchaseInfos(list);
        MainThread.getMainHandler().post(new SafeRunnable(new PurchaseQueryTask(this, billingResult, purchases)));
    }
}
