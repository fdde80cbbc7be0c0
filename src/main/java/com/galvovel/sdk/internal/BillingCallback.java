package com.galvovel.sdk.internal;

/**
 * Receives a billing response code and message; enqueueWhenReady stores one per waiting task as
 * onConnectFailed.
 */
public interface BillingCallback {
    void onResult(int code, String message);
}
