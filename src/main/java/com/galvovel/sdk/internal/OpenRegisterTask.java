/*
 * Moves the auth screen to its register step (step 3). It clears any pending confirm dialog and
 * the message, carries over the typed username, then redraws.
 */
package com.galvovel.sdk.internal;

public final class OpenRegisterTask implements Runnable {
    public final AuthDialog screen;
    public final InputField userInput;

    public OpenRegisterTask(AuthDialog screen, InputField userInput) {
        this.screen = screen;
        this.userInput = userInput;
    }

    @Override
    public final void run() {
        screen.pendingAction = null;
        // A stored reg_user value wins, so a name already on the register form is not replaced by
        // the login field.
        if (!screen.fields.containsKey("reg_user")) {
            screen.fields.put("reg_user", userInput.getText().trim());
        }
        screen.step = 3;
        screen.message = "";
        screen.refresh();
    }
}
