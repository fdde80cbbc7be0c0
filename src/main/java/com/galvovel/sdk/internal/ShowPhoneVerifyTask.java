package com.galvovel.sdk.internal;

/**
 * Opens the phone-verification step for the current user, or for a pending user, who then has to
 * verify before the login completes.
 */
public final class ShowPhoneVerifyTask implements Runnable {
    public final SdkContext core;

    public ShowPhoneVerifyTask(SdkContext core) { this.core = core; }

    @Override
    public final void run() {
        core.phoneNumber = "";
        core.getUi().setPhoneStep(core.pendingUser != null);
    }
}
