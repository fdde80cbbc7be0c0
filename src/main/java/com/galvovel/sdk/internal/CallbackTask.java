package com.galvovel.sdk.internal;

/** Posted to the main thread to deliver a response to its callback. */
public final class CallbackTask implements Runnable {
    public final ResultCallback callback;
    public final ApiResponse result;

    public CallbackTask(ResultCallback callback, ApiResponse result) {
        this.callback = callback;
        this.result = result;
    }

    @Override
    public final void run() {
        // Runs on whatever thread posts it; the shown callers post it to the main handler.
        callback.onResult(result);
    }
}
