/*
 * Handles one poll response for a web order. A status of paid, delivered or deliver_failed
 * finishes the order as success. A fatal code stops polling without notifying anyone. Anything
 * else schedules the next poll in 2 seconds.
 */
package com.galvovel.sdk.internal;

/** Polling callback for pending web pay orders. */
public final class PayPollCallback implements ResultCallback {
    public final PayManager manager;
    public final PendingOrder order;

    public PayPollCallback(PayManager manager, PendingOrder order) {
        this.manager = manager;
        this.order = order;
    }

    @Override
    public final void onResult(ApiResponse r) {
        PayManager m = manager;
        // Ignores responses for an order that is no longer current, such as after finishOrder has
        // cleared it.
        if (m.current != order) return;
        boolean paid = r.isSuccess() && r.data != null
                && ("paid".equals(r.data.optString("status"))
                || "delivered".equals(r.data.optString("status"))
                || "deliver_failed".equals(r.data.optString("status")));
        if (paid) {
            m.pendingOrderIds.remove(order.orderId);
            m.finishOrder(0, "ok");
        } else if (ErrorCodes.isFatalErrorCode(r.code)) {
            // fatal error: stop polling
            m.current = null;
            m.polling = false;
        } else {
            MainThread.getMainHandler().postDelayed(m.pollTask, 2000L);
        }
    }
}
