package com.galvovel.sdk.internal;

/** Resumes polling of a pending social login whose stored state matches. */
public final class SocialPollTask implements Runnable {
    public final SdkContext client;
    public final String orderId;

    public SocialPollTask(SdkContext client, String orderId) {
        this.client = client;
        this.orderId = orderId;
    }

    @Override
    public final void run() {
        OAuthPoller oauth = client.getOauth();
        String orderId = this.orderId;
        if (oauth.host.initialized) {
            if (oauth.state == null) {
                // The persisted state is loaded only when none is held in memory.
                oauth.resumePending();
            }
            String state = oauth.state;
            // Polling resumes only for the login whose stored state equals this order id; any
            // other id does nothing.
            if (state != null && state.equals(orderId)) {
                oauth.resumedFromStore = true;
                // Not polling yet: start fresh with the count at 0. Already polling and no request
                // in flight: drop the scheduled run and poll now, so only one chain runs.
                if (!oauth.active) {
                    oauth.active = true;
                    oauth.attempts = 0;
                    MainThread.getMainHandler().removeCallbacks(oauth.pollTask);
                    oauth.poll();
                    return;
                }
                if (!oauth.inFlight) {
                    MainThread.getMainHandler().removeCallbacks(oauth.pollTask);
                    oauth.poll();
                }
            }
        }
    }
}
