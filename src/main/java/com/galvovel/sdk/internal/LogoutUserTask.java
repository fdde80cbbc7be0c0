package com.galvovel.sdk.internal;

/** Logs out for the host, then shows the login form when autoLoginAfterLogout is set. */
public final class LogoutUserTask implements Runnable {
    @Override
    public final void run() {
        SdkContext sdk = SdkContext.INSTANCE;
        sdk.logout("user");
        if (sdk.config.autoLoginAfterLogout) sdk.getUi().showLogin(null);
    }
}
