/*
 * Asks the server to cancel a pending account deletion. It marks the UI busy, shows a progress
 * message, and sends an authenticated account/delete_cancel request with no parameters, answered
 * through CancelDeleteCallback.
 */
package com.galvovel.sdk.internal;

public final class CancelDeletionTask implements Runnable {
    @Override
    public final void run() {
        SdkContext sdk = controller.core;
        sdk.getUi().setBusy(true);
        sdk.getUi().showMessage(Strings.translate("del_cancelling"));
        sdk.requestWithAuth("account/delete_cancel", null, true,
                new CancelDeleteCallback(sdk));
    }

    public CancelDeletionTask(AuthDialog controller) {
        this.controller = controller;
    }

    public final AuthDialog controller;
}
