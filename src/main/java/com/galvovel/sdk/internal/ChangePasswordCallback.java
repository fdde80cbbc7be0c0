/*
 * Finishes a change-password request. Busy is cleared first, a failure shows the mapped server
 * error, and a success redraws and confirms.
 */
package com.galvovel.sdk.internal;

import com.galvovel.sdk.NovaUser;

/** Handles account/change_password; a user in the response (new token) replaces the session. */
public final class ChangePasswordCallback implements ResultCallback {
    public final SdkContext core;

    public ChangePasswordCallback(SdkContext core) { this.core = core; }

    @Override
    public final void onResult(ApiResponse r) {
        core.getUi().setBusy(false);
        if (!r.isSuccess()) {
            core.getUi().showMessage(SdkContext.toErrorMessage(r.code, r.message));
            return;
        }
        NovaUser u = core.currentUser;
        // The response is parsed only while a user is logged in, and it keeps that user's resumed
        // flag. If it yields no user, the saved session stays as it was.
        NovaUser fresh = u != null ? NovaUser.fromLoginData(r.data, u.isResumed()) : null;
        if (fresh != null) {
            core.currentUser = fresh;
            core.getStorage().saveSession(fresh.toSessionJson().toString());
        }
        core.getUi().refresh();
        core.getUi().showMessage(Strings.translate("chpwd_ok"));
    }
}
