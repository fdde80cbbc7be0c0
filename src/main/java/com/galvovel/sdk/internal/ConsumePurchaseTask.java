package com.galvovel.sdk.internal;

import com.android.billingclient.api.ConsumeParams;

public final class ConsumePurchaseTask implements Runnable {
    @Override
    public final void run() {
        // Consuming the token lets a one-time product be bought again; the result comes back
        // through ConsumeListener.
        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
        owner.billingClient.consumeAsync(params, new ConsumeListener(this));
    }

    public ConsumePurchaseTask(BillingManager w1, String s, ConsumeCallback t) {
        owner = w1;
        purchaseToken = s;
        purchase = t;
    }

    public final BillingManager owner;
    public final String purchaseToken;
    public final ConsumeCallback purchase;
}
