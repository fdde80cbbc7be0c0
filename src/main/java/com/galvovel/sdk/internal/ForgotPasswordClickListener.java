/*
 * Opens the server-configured forgot-password page in a custom tab over the current activity. Taps
 * are ignored while the auth screen is busy, and any shown error is cleared first.
 */
package com.galvovel.sdk.internal;

import android.view.View;

public final class ForgotPasswordClickListener implements View.OnClickListener {
    public final AuthDialog screen;

    public ForgotPasswordClickListener(AuthDialog screen) {
        this.screen = screen;
    }

    @Override public final void onClick(View v) {
        if (screen.busy) {
            return;
        }
        screen.clearError();
        final SdkContext sdk = screen.core;
        BrowserLauncher.openCustomTab(ActivityTracker.instance.getCurrentActivity(), sdk.serverConfig.forgotUrl);
    }
}
