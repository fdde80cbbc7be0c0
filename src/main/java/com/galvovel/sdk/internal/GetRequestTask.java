/*
 * Sends a GET with an 8000 ms timeout on the thread that runs it, then passes the resulting
 * ApiResponse to the callback on the main thread through CallbackTask.
 */
package com.galvovel.sdk.internal;

public final class GetRequestTask implements Runnable {
    public final SocialLoginCallback callback;
    public final String url;

    public GetRequestTask(SocialLoginCallback callback, String url) {
        this.callback = callback;
        this.url = url;
    }

    @Override
    public final void run() {
        final ApiResponse r = HttpClient.request("GET", url, null, 8000);
        MainThread.getMainHandler().post(new SafeRunnable(new CallbackTask(callback, r)));
    }
}
