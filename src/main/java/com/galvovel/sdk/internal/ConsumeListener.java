package com.galvovel.sdk.internal;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;

public final class ConsumeListener implements ConsumeResponseListener {
    @Override
    public final void onConsumeResponse(BillingResult r1, String s) {
        // The result is posted to the main looper; SafeRunnable logs any exception instead of
        // letting it escape.
        MainThread.getMainHandler().post(new SafeRunnable(new ConsumeLogTask(this, r1)));
    }

    public ConsumeListener(ConsumePurchaseTask s1) {
        owner = s1;
    }

    public final ConsumePurchaseTask owner;
}
