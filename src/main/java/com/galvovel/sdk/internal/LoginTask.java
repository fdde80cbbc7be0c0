/*
 * Handles the username/password login. If either field is empty it shows a message and stops.
 * Otherwise it marks the SDK as logging in, clears any pending OAuth state, sets the UI busy and
 * sends an account/login request whose result goes to PasswordLoginCallback.
 */
package com.galvovel.sdk.internal;

/** Login button handling (username/password). */
public final class LoginTask implements Runnable {
    public final AuthDialog screen;
    public final InputField userField;
    public final InputField passField;

    public LoginTask(AuthDialog screen, InputField userField, InputField passField) {
        this.screen = screen;
        this.userField = userField;
        this.passField = passField;
    }

    @Override
    public final void run() {
        screen.clearError();
        final SdkContext sdk = screen.core;
        // The username is trimmed but the password is kept as typed, so spaces in a password are
        // preserved.
        final String username = userField.getText().trim();
        final String password = passField.getText();
        // A tap during a running login returns before any validation or message.
        if (sdk.loggingIn) {
            return;
        }
        final String err;
        if (Validators.isEmpty(username) || Validators.isEmpty(password)) {
            err = "msg_need_userpass";
        } else {
            err = null;
        }
        if (err != null) {
            sdk.getUi().showMessage(Strings.translate(err));
            return;
        }
        final java.util.LinkedHashMap params = ParamsBuilder.build("username", username, "password", password);
        // The flag is set before the request starts, so repeat taps stop at the check above.
        sdk.loggingIn = true;
        final OAuthPoller oauth = sdk.getOauth();
        // Pending OAuth state is cleared only when present, before the password request goes out.
        if (oauth.state != null) {
            oauth.clearPending();
        }
        sdk.getUi().setBusy(true);
        sdk.getUi().showMessage(Strings.translate("msg_logging_in"));
        sdk.requestWithAuth("account/login", params, false, new PasswordLoginCallback(sdk));
    }
}
