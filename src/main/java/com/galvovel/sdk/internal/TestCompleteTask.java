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
        if (instance.refreshTask == null) {
            instance.refreshTask = new PayManager(instance);
        }
        PayManager pay = instance.refreshTask;
        String orderId = this.orderId;
        if (orderId == null) {
            orderId = "";
        }
        if (!pay.sdk.config.debug) {
            Log.w("NovaSDK", "testComplete ignored: NovaConfig.debug=false");
            return;
        }
        pay.sdk.request("pay/test_complete", Params.of("order_id", orderId), true, new TestCompleteCallback(pay, orderId));
    }
}
