/*
 * Runs the logout chosen in the dialog task that owns it, passing "user", then reopens the login
 * form only when autoLoginAfterLogout is set.
 */
package com.galvovel.sdk.internal;

public final class LogoutConfirmTask implements Runnable {
    public final LogoutDialogTask owner;

    public LogoutConfirmTask(LogoutDialogTask owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        SdkContext sdk = owner.host.core;
        sdk.logout("user");
        if (sdk.config.autoLoginAfterLogout) sdk.getUi().showLogin(null);
    }
}
