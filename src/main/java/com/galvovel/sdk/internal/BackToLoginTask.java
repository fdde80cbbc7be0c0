/*
 * Returns the auth dialog to step 2 by dropping any pending confirmation and clearing the message
 * line, then redraws it through refresh.
 */
package com.galvovel.sdk.internal;

public final class BackToLoginTask implements Runnable {
    @Override
    public final void run() {
        controller.pendingAction = null;
        controller.step = 2;
        controller.message = "";
        controller.refresh();
    }

    public BackToLoginTask(AuthDialog controller) {
        this.controller = controller;
    }

    public final AuthDialog controller;
}
