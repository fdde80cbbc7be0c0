package com.galvovel.sdk.internal;

/**
 * Fields of one purchase, plus a retry counter and its scheduled retry task.
 */
public final class PendingState {
    public String productId;
    public String purchaseToken;
    public String packageName;
    public String orderId;
    public String userId;
    public int retryCount;
    public Runnable retryTask;
}
