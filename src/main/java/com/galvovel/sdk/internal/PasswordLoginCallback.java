/*
 * Clears the logging-in flag and busy state, then finishes the login, shows the deleted-account
 * screen, or shows a translated error.
 */
package com.galvovel.sdk.internal;

import com.galvovel.sdk.NovaUser;

/** Handles a login response. */
public final class PasswordLoginCallback implements ResultCallback {
    public final SdkContext client;

    public PasswordLoginCallback(SdkContext client) { this.client = client; }

    @Override
    public final void onResult(ApiResponse r) {
        client.loggingIn = false;
        client.getUi().setBusy(false);
        NovaUser u = r.isSuccess() ? NovaUser.fromLoginData(r.data, false) : null;
        if (u != null) {
            SdkContext.onLoginSuccess(client, u);
        } else if (r.code == 2004) {
            // account deleted
            client.getUi().showAccountDeleted();
        } else {
            // A successful response whose data yields no user is shown as error 1002.
            client.getUi().showMessage(SdkContext.toErrorMessage(r.isSuccess() ? 1002 : r.code, r.message));
        }
    }
}
