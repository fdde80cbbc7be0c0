package com.galvovel.sdk.internal;

/** Resumes polling of a pending social login whose stored state matches. */
public final class SocialPollTask implements Runnable {
    public final NovaCore client;
    public final String orderId;

    public SocialPollTask(NovaCore client, String orderId) {
        this.client = client;
        this.orderId = orderId;
    }

    @Override
    public final void run() {
        OAuthFlow oauth = client.getOauth();
        String orderId = this.orderId;
        if (oauth.core.initialized) {
            if (oauth.pendingState == null) {
                // The persisted state is loaded only when none is held in memory.
                oauth.loadPendingState();
            }
            String state = oauth.pendingState;
            // Polling resumes only for the login whose stored state equals this order id; any
            // other id does nothing.
            if (state != null && state.equals(orderId)) {
                oauth.resumeRequested = true;
                // Not polling yet: start fresh with the count at 0. Already polling and not done:
                // drop the scheduled run and poll now, so only one chain runs.
                if (!oauth.polling) {
                    oauth.polling = true;
                    oauth.pollCount = 0;
                    MainThread.getMainHandler().removeCallbacks(oauth.pollTask);
                    oauth.poll();
                    return;
                }
                if (!oauth.done) {
                    MainThread.getMainHandler().removeCallbacks(oauth.pollTask);
                    oauth.poll();
                }
            }
        }
    }
}
