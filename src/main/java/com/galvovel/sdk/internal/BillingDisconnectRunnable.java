package com.galvovel.sdk.internal;

import android.util.Log;

import java.util.ArrayList;

/** Handles a billing service disconnect: drops queued work and fails queued callbacks with -1. */
public final class BillingDisconnectRunnable implements Runnable {

    public final BillingStateListener host;

    public BillingDisconnectRunnable(BillingStateListener host) {
        this.host = host;
    }

    @Override public void run() {
        Log.w("NovaSDK", "billing service disconnected");
        host.manager.connecting = false;
        // Queued runnables are dropped; only the callbacks are told.
        ArrayList<BillingCallback> callbacks = new ArrayList<>(host.manager.pendingCallbacks);
        host.manager.pendingRunnables.clear();
        host.manager.pendingCallbacks.clear();
        for (BillingCallback cb : callbacks) {
            // Callbacks run from a copy taken before clearing, so one that queues new work is
            // neither cleared nor called again here.
            cb.onResult(-1, "disconnected");
        }
    }
}
