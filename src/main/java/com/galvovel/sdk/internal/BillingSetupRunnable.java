/*
 * Applies a billing setup result to the manager's shared queues. It clears the connecting flag,
 * copies both pending lists and empties them. On OK it runs every queued runnable; on any other
 * code it passes that code and the debug message to every queued callback. Because the copies are
 * taken before clearing, anything queued while these run goes into fresh lists instead of the ones
 * being iterated.
 */
package com.galvovel.sdk.internal;

import android.util.Log;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;

import java.util.ArrayList;

/** Handles the billing setup result: runs queued work on success, fails queued callbacks otherwise. */
public final class BillingSetupRunnable implements Runnable {

    public final BillingStateListener host;
    public final BillingResult result;

    public BillingSetupRunnable(BillingStateListener host, BillingResult result) {
        this.host = host;
        this.result = result;
    }

    @Override public void run() {
        host.manager.connecting = false;
        ArrayList<Runnable> runnables = new ArrayList<>(host.manager.pendingRunnables);
        ArrayList<BillingCallback> callbacks = new ArrayList<>(host.manager.pendingCallbacks);
        host.manager.pendingRunnables.clear();
        host.manager.pendingCallbacks.clear();
        // On success the queued callbacks get no call here, since they were already removed by the
        // clear above.
        if (result.getResponseCode() == BillingResponseCode.OK) {
            for (Runnable cb : runnables) {
                cb.run();
            }
        } else {
            Log.w("NovaSDK", "billing setup failed " + result.getResponseCode() + " " + result.getDebugMessage());
            for (BillingCallback cb : callbacks) {
                cb.onResult(result.getResponseCode(), result.getDebugMessage());
            }
        }
    }
}
