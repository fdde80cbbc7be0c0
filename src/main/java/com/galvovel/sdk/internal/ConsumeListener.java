/*
 * Receives the Play consume result and posts a ConsumeLogTask, wrapped in SafeRunnable, to the
 * main thread. The purchase token passed back is not used.
 */
package com.galvovel.sdk.internal;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;

public final class ConsumeListener implements ConsumeResponseListener {
    @Override
    public final void onConsumeResponse(BillingResult result, String purchaseToken) {
        MainThread.getMainHandler().post(new SafeRunnable(new ConsumeLogTask(this, result)));
    }

    public ConsumeListener(ConsumePurchaseTask owner) {
        this.owner = owner;
    }

    public final ConsumePurchaseTask owner;
}
