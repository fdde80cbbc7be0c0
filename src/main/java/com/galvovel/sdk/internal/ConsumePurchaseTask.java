/*
 * Consumes one purchase by its token through the manager's BillingClient, and ConsumeListener
 * relays the outcome back to the given callback.
 */
package com.galvovel.sdk.internal;

import com.android.billingclient.api.ConsumeParams;

public final class ConsumePurchaseTask implements Runnable {
    @Override
    public final void run() {
        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
        // billingClient is used without a null or readiness check, so this task expects the client
        // to be built and connected; enqueueWhenReady provides that before it runs a task.
        owner.billingClient.consumeAsync(params, new ConsumeListener(this));
    }

    public ConsumePurchaseTask(BillingManager owner, String purchaseToken, ConsumeCallback callback) {
        this.owner = owner;
        this.purchaseToken = purchaseToken;
        this.callback = callback;
    }

    public final BillingManager owner;
    public final String purchaseToken;
    public final ConsumeCallback callback;
}
