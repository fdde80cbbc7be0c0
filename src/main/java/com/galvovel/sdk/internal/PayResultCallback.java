/*
 * Turns one order status response into a payment result. Paid statuses succeed, and anything else
 * fails with the server code or 1002. The current order is finished through finishOrder, while any
 * other id is tracked directly, without a toast or pay params.
 */
package com.galvovel.sdk.internal;

import com.galvovel.sdk.NovaPayResult;

/** Reports the status check result of an order. */
public final class PayResultCallback implements ResultCallback {
    public final PayManager manager;
    public final String orderId;

    public PayResultCallback(PayManager manager, String orderId) {
        this.manager = manager;
        this.orderId = orderId;
    }

    @Override
    public final void onResult(ApiResponse r) {
        boolean paid = r.isSuccess() && r.data != null
                && ("paid".equals(r.data.optString("status"))
                || "delivered".equals(r.data.optString("status"))
                || "deliver_failed".equals(r.data.optString("status")));
        PayManager m = manager;
        // A successful response whose status is not paid is reported as 1002.
        int failCode = r.isSuccess() ? 1002 : r.code;
        if (m.current != null && orderId.equals(m.current.orderId)) {
            m.finishOrder(paid ? 0 : failCode, paid ? "ok (test)" : SdkContext.toErrorMessage(failCode, r.message));
        } else {
            // not the current order: report the result directly
            m.client.trackPayment(new NovaPayResult(paid ? 0 : failCode,
                    paid ? "success" : "fail",
                    orderId, "", "", paid ? "ok (test)" : SdkContext.toErrorMessage(failCode, r.message)), null);
        }
    }
}
