/*
 * Forwards the billing client's connection callbacks to the main thread, each wrapped in a
 * SafeRunnable. Setup results and disconnects are therefore handled there by the setup and
 * disconnect runnables, not on the thread the billing library calls back on.
 */
package com.galvovel.sdk.internal;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;

public final class BillingStateListener implements BillingClientStateListener {

    public final BillingManager manager;

    public BillingStateListener(BillingManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onBillingSetupFinished(BillingResult billingResult) {
        MainThread.getMainHandler().post(new SafeRunnable(new BillingSetupRunnable(this, billingResult)));
    }

    @Override
    public final void onBillingServiceDisconnected() {
        MainThread.getMainHandler().post(new SafeRunnable(new BillingDisconnectRunnable(this)));
    }
}
