/*
 * Closes the current UI, logs out with reason "switch", then opens the login screen.
 */
package com.galvovel.sdk.internal;

public final class SwitchAccountTask implements Runnable {
    public final SdkContext sdk;

    public SwitchAccountTask(SdkContext sdk) {
        this.sdk = sdk;
    }

    @Override
    public final void run() {
        sdk.getUi().close();
        sdk.logout("switch");
        sdk.getUi().showLogin(null);
    }
}
