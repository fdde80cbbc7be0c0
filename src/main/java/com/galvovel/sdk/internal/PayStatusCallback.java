/*
 * Resolves a single web order check. A paid, delivered or deliver_failed status finishes the order
 * as success. Every other result, including request errors, finishes it as a cancel with the
 * translated message.
 */
package com.galvovel.sdk.internal;

/** Handles the single status check of a web pay order. */
public final class PayStatusCallback implements ResultCallback {
    public final PayManager manager;
    public final PendingOrder order;

    public PayStatusCallback(PayManager manager, PendingOrder order) {
        this.manager = manager;
        this.order = order;
    }

    @Override
    public final void onResult(ApiResponse r) {
        PayManager m = manager;
        if (m.current != order) return;
        // The id leaves pending tracking whatever the outcome.
        m.pendingOrderIds.remove(order.orderId);
        boolean paid = r.isSuccess() && r.data != null
                && ("paid".equals(r.data.optString("status"))
                || "delivered".equals(r.data.optString("status"))
                || "deliver_failed".equals(r.data.optString("status")));
        if (paid) m.finishOrder(0, "ok");
        else m.finishOrder(1, Strings.translate("pay_cancel"));
    }
}
