/*
 * Opens or closes the change-password section of the auth dialog, discarding any pending
 * confirmation and the message line before refreshing.
 */
package com.galvovel.sdk.internal;

public final class ChangePasswordToggleTask implements Runnable {
    @Override
    public final void run() {
        controller.pendingAction = null;
        controller.changePasswordOpen = !controller.changePasswordOpen;
        controller.message = "";
        controller.refresh();
    }

    public ChangePasswordToggleTask(AuthDialog dialog) {
        controller = dialog;
    }

    public final AuthDialog controller;
}
