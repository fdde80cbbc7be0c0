/*
 * Asks the server to mark an order as test-completed, but only when the pay client's config has
 * debug enabled. The shared PayManager is created on first use, a null order id is sent as an
 * empty string, and PayResultCallback receives the outcome.
 */
package com.galvovel.sdk.internal;

import android.util.Log;

public final class TestCompleteTask implements Runnable {
    public final String orderId;

    public TestCompleteTask(String orderId) {
        this.orderId = orderId;
    }

    @Override
    public final void run() {
        SdkContext instance = SdkContext.INSTANCE;
        // The PayManager is created lazily and stored on the shared SdkContext, so later tasks
        // reuse it.
        if (instance.payManager == null) {
            instance.payManager = new PayManager(instance);
        }
        PayManager pay = instance.payManager;
        String orderId = this.orderId;
        if (orderId == null) {
            orderId = "";
        }
        // With debug off, the request is skipped and only a warning is logged.
        if (!pay.client.config.debug) {
            Log.w("NovaSDK", "testComplete ignored: NovaConfig.debug=false");
            return;
        }
        pay.client.requestWithAuth("pay/test_complete", ParamsBuilder.of("order_id", orderId), true, new PayResultCallback(pay, orderId));
    }
}
