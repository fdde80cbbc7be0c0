package com.galvovel.sdk.internal;

import com.galvovel.sdk.NovaUser;

/** Resumes the cached session or shows the login UI. */
public final class SessionResumeTask implements Runnable {
    public final SdkContext client;

    public SessionResumeTask(SdkContext client) { this.client = client; }

    @Override
    public final void run() {
        // The checks run in order: logged in, verify pending, resume or loading busy, stored
        // session. Only the last path sends a request.
        if (client.currentUser != null) {
            client.notifyLogin(client.currentUser, true); // already logged in, fire only the callback
            return;
        }
        if (client.pendingUser != null) {
            client.getUi().setPhoneStep(true); // verification still pending: back to the phone step
            return;
        }
        // skip while a resume or loading is already in progress
        if (client.resumed || client.getUi().busy) return;
        String sess = client.getStorage().loadSession();
        NovaUser cachedUser = NovaUser.fromSessionJson(sess);
        // A null user means there is no usable stored session.
        if (cachedUser == null) {
            // no cached session: show the login UI
            client.getUi().showLogin(null);
            return;
        }
        client.resumed = true;      // lock first to prevent double-trigger
        client.getUi().setBusy(true);
        // LoginCallback clears resumed and loading on every response, so a failed resume can be
        // retried.
        client.request("account/resume", null, cachedUser,
                new LoginCallback(client, cachedUser));
    }
}
