/*
 * Replaces the host's pending action with a logout confirmation and shows it. The confirmation has
 * a translated title and button, no message, and a red confirm colour, and confirming runs
 * LogoutConfirmTask.
 */
package com.galvovel.sdk.internal;

public final class LogoutDialogTask implements Runnable {
    public final AuthDialog host;

    public LogoutDialogTask(AuthDialog host) {
        this.host = host;
    }

    @Override
    public final void run() {
        host.pendingAction = null;
        ConfirmSpec state = new ConfirmSpec();
        state.title = Strings.translate("confirm_logout");
        state.message = null;
        state.confirmText = Strings.translate("btn_logout");
        state.confirmColor = AuthDialog.RED;
        // The confirm action keeps a reference to this task, and through it to the host.
        state.action = new LogoutConfirmTask(this);
        host.pendingAction = state;
        host.showPendingState();
    }
}
