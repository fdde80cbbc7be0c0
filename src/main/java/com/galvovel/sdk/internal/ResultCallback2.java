package com.galvovel.sdk.internal;

/**
 * Receives a numeric code and message; enqueueWhenReady stores one per waiting task as
 * onConnectFailed.
 */
public interface ResultCallback2 {
    void onResult(int code, String message);
}
