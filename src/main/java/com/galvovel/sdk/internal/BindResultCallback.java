/*
 * Finishes a bind-password request. On failure it shows the mapped error and sends a bind event
 * with the server code and an empty username. On success it saves the bound user as the session,
 * redraws, confirms, and sends code 0 with the bound username.
 */
package com.galvovel.sdk.internal;

import com.galvovel.sdk.NovaUser;

/** Handles account/bind_password and reports the outcome as a "bind" event. */
public final class BindResultCallback implements ResultCallback {
    public final SdkContext core;

    public BindResultCallback(SdkContext core) { this.core = core; }

    @Override
    public final void onResult(ApiResponse r) {
        core.getUi().setBusy(false);
        if (!r.isSuccess()) {
            core.getUi().showMessage(SdkContext.toErrorMessage(r.code, r.message));
            MainThread.runOnMainThread(new EventNotifier(core, "bind", SdkContext.buildJson("code", r.code, "username", "")));
            return;
        }
        NovaUser u = core.currentUser;
        // With no current user nothing is rebuilt, saved or reported.
        if (u == null) return;
        // The server may return the updated user; otherwise the current one is marked bound.
        NovaUser bound = NovaUser.fromLoginData(r.data, u.isResumed());
        if (bound == null) {
            String name = r.data != null ? r.data.optString("username", "") : "";
            // The copy keeps every field of the current user except the bound flag, which is
            // forced true, and the username, which is replaced by the response username only when
            // that is non-empty.
            bound = new NovaUser(u.getUid(), u.getToken(), u.getTicket(), u.getTicketExp(), u.getLoginType(),
                    name.length() > 0 ? name : u.getUsername(), u.getDisplayName(), true, u.isNew(), u.isResumed(),
                    u.getPartnerId(), u.getRegPartnerId(), u.getPhone(), u.isPhoneVerified());
        }
        core.currentUser = bound;
        core.getStorage().saveSession(bound.toSessionJson().toString());
        core.getUi().refresh();
        core.getUi().showMessage(Strings.translate("bind_ok"));
        MainThread.runOnMainThread(new EventNotifier(core, "bind", SdkContext.buildJson("code", 0, "username", bound.getUsername())));
    }
}
