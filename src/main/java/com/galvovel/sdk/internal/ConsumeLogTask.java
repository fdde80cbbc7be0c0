package com.galvovel.sdk.internal;

import android.util.Log;

import com.android.billingclient.api.BillingResult;

/**
 * Forwards a consume result's code and debug message to the purchase's ConsumeCallback.
 */
public final class ConsumeLogTask implements Runnable {
    @Override
    public final void run() {
        if (DebugLog.enabled) Log.d("NovaSDK", "consume result " + billingResult.getResponseCode());
        sdk.owner.purchase.onResult(
                billingResult.getResponseCode(), billingResult.getDebugMessage());
    }

    public ConsumeLogTask(ConsumeListener r1, BillingResult result) {
        sdk = r1;
        billingResult = result;
    }

    public final ConsumeListener sdk;
    public final BillingResult billingResult;
}
