package com.galvovel.sdk.internal;

/**
 * Opens the account center, then refreshes the scheduled deletion time when account deletion is
 * enabled. Without a logged-in user the login form (or the pending phone step) opens instead.
 */
public final class DeleteStatusRefreshTask implements Runnable {
    public final SdkContext core;

    public DeleteStatusRefreshTask(SdkContext core) { this.core = core; }

    @Override
    public final void run() {
        AuthDialog ui = core.getUi();
        if (core.currentUser == null) {
            if (core.pendingUser != null) ui.setPhoneStep(true);
            else ui.showLogin(null);
            return;
        }
        // A fresh opening re-arms the one status request CountdownTask sends after the deadline.
        ui.deleteRequested = false;
        ui.showAccountCenter();
        if (core.serverConfig.deleteAccountEnabled) {
            ui.setBusy(true);
            core.requestWithAuth("account/delete_status", null, true, new DeleteStatusCallback(core));
        }
    }
}
