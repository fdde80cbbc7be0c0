/*
 * Holds one pay order's params and creation time, with orderId and channel starting empty and
 * mutable.
 */
package com.galvovel.sdk.internal;

import com.galvovel.sdk.NovaPayParams;

/** The pending pay order. */
public final class PendingOrder {
    public final NovaPayParams params;
    public final long createdAt = System.currentTimeMillis();
    public String orderId = "";
    public String channel = "";

    public PendingOrder(NovaPayParams params) {
        this.params = params;
    }
}
