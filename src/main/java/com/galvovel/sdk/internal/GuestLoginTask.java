/*
 * Serves as the YES action of the guest confirm dialog. It starts a guest login unless one is
 * already running, in which case the tap does nothing.
 */
package com.galvovel.sdk.internal;

public final class GuestLoginTask implements Runnable {
    public final AuthDialog screen;

    public GuestLoginTask(AuthDialog screen) {
        this.screen = screen;
    }

    @Override
    public final void run() {
        final SdkContext sdk = screen.core;
        if (sdk.loggingIn) {
            return;
        }
        sdk.loginAsGuest(false);
    }
}
