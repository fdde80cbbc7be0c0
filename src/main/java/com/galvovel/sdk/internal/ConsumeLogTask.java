/*
 * Runs on the main thread after a consume finishes. It logs the response code when debug logging
 * is on, then passes the code and the debug message to the callback of the ConsumePurchaseTask
 * that started the consume.
 */
package com.galvovel.sdk.internal;

import android.util.Log;

import com.android.billingclient.api.BillingResult;

public final class ConsumeLogTask implements Runnable {
    @Override
    public final void run() {
        if (DebugLog.enabled) Log.d("NovaSDK", "consume result " + billingResult.getResponseCode());
        listener.owner.callback.onResult(
                billingResult.getResponseCode(), billingResult.getDebugMessage());
    }

    public ConsumeLogTask(ConsumeListener listener, BillingResult result) {
        this.listener = listener;
        billingResult = result;
    }

    public final ConsumeListener listener;
    public final BillingResult billingResult;
}
