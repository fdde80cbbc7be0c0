package com.galvovel.sdk.internal;

/** Resumes polling of a pending social login whose stored state matches. */
public final class SocialPollTask implements Runnable {
    public final SdkContext client;
    public final String redirectState;

    public SocialPollTask(SdkContext client, String redirectState) {
        this.client = client;
        this.redirectState = redirectState;
    }

    @Override
    public final void run() {
        OAuthPoller oauth = client.getOauth();
        if (oauth.host.initialized) {
            if (oauth.state == null) {
                // The persisted state is loaded only when none is held in memory.
                oauth.resumePending();
            }
            String state = oauth.state;
            // Polling resumes only for the login whose stored state equals the redirect's state;
            // any other state does nothing.
            if (state != null && state.equals(redirectState)) {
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
