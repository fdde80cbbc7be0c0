/*
 * Runs a login choice made on the auth screen. The "guest" choice is not run at once; it is stored
 * as a pending confirm dialog whose YES action is a GuestLoginTask, and the screen is redrawn to
 * show it. Any other action string is handed to the SDK as an OAuth provider, unless a login is
 * already under way.
 */
package com.galvovel.sdk.internal;

public final class ActionTask implements Runnable {
    public final AuthDialog screen;
    public final String action;

    public ActionTask(AuthDialog screen, String action) {
        this.screen = screen;
        this.action = action;
    }

    @Override
    public final void run() {
        screen.clearError();
        // Guest login goes through a confirm dialog first; its fields carry the title, message,
        // button text and button color.
        if ("guest".equals(action)) {
            screen.pendingAction = null;
            final ConfirmSpec confirm = new ConfirmSpec();
            // Confirm dialog with YES (GuestLoginTask)
            final String title = Strings.translate("btn_guest");
            final String message = Strings.translate("guest_notice");
            final String yes = Strings.translate("btn_continue");
            final int color = AuthDialog.GREEN;
            confirm.title = title;
            confirm.message = message;
            confirm.confirmText = yes;
            confirm.confirmColor = color;
            confirm.action =
                    new GuestLoginTask(screen);
            screen.pendingAction = confirm;
            screen.showPendingState();
            return;
        }
        // Clearing the pending action drops any confirm dialog left from an earlier guest tap.
        screen.pendingAction = null;
        final SdkContext sdk = screen.core;
        // A second tap while a login is running returns here, so two logins never start in
        // parallel.
        if (sdk.loggingIn)
         return;
        if ("guest".equals(action))
    {
            sdk.loginAsGuest(false);
            return;
        }
        // Any action other than "guest" is passed unchanged as the provider name.
        sdk.startOauth(action, false);
    }
}
