package com.galvovel.sdk.internal;

public final class ResetFlagsTask implements Runnable {
    @Override
    public final void run() {
        controller.pendingAction = null;
        // Toggles instead of setting, so each run flips the state and two runs restore it.
        controller.changePasswordOpen = !controller.changePasswordOpen;
        controller.message = "";
        controller.refresh();
    }

    public ResetFlagsTask(AuthDialog a1) {
        controller = a1;
    }

    public final AuthDialog controller;
}
