package com.galvovel.sdk.internal;

import com.galvovel.sdk.NovaUser;

/** Handles the account/resume response for a cached session. */
public final class LoginCallback implements ResultCallback {
    public final SdkContext client;
    public final NovaUser user;

    public LoginCallback(SdkContext client, NovaUser user) {
        this.client = client;
        this.user = user;
    }

    @Override
    public final void onResult(ApiResponse r) {
        client.resumed = false; // release the lock (enables retry after failure)
        client.getUi().setBusy(false);
        if (r.isSuccess()) {
            NovaUser u = NovaUser.fromLoginData(r.data, true);
            // A success without a usable user falls back to the login form, the same as an
            // unrecognized error.
            if (u != null) {
                client.getUi().hideSpinner(); // hide spinner first
                SdkContext.onLoginSuccess(client, u);
            } else {
                AuthDialog ui = client.getUi();
                ui.loginPending = true;
                if (ui.isShowing()) ui.showLogin(null);
            }
        } else if (r.code == 2005 || r.code == 2004) {
            // Both 2005 and 2004 erase the stored session. The lock is the store, as in
            // savePendingPurchases, and commit writes before returning.
            SessionStore storage = client.getStorage();
            synchronized (storage) {
                storage.prefs.edit().remove("nova_session").commit(); // clear stale credentials
            }
            client.getUi().hideSpinner();
            // Only 2004 also fires accountDeleted with the cached user's uid.
            if (r.code == 2004) {
                // accountDeleted event + dialog (instead of the generic "session expired")
                MainThread.runOnMainThread(new EventNotifier(client, "accountDeleted", SdkContext.buildJson(
                        new Object[]{"uid", user.getUid()})));
                client.getUi().showAccountDeleted();
            } else {
                client.getUi().showMessage(Strings.translate("msg_session_expired"));
            }
        } else if (r.code == 2011) {
            client.getUi().hideSpinner(); // close the resume spinner
            // 2011 clears the login state and shows the ban banner.
            SdkContext.onAccountBanned(client);
        } else {
            // Other errors keep the stored session, so a later resume can try again.
            AuthDialog ui = client.getUi();
            ui.loginPending = true;
            if (ui.isShowing()) ui.showLogin(null);
        }
    }
}
