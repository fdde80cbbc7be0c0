/*
 * Checks the registration form. Unless a login is already running, it posts the username and
 * password to account/register, and PasswordLoginCallback receives the reply.
 */
package com.galvovel.sdk.internal;

import java.util.LinkedHashMap;

public final class RegisterSubmitTask implements Runnable {
    public RegisterSubmitTask(AuthDialog dialog, InputField usernameInput, InputField passwordInput, InputField confirmInput) {
        controller = dialog;
        usernameField = usernameInput;
        passwordField = passwordInput;
        confirmField = confirmInput;
    }

    @Override
    public final void run() {
        controller.clearError();
        SdkContext sdk = controller.core;

        String username = usernameField.getText().trim();
        String password = passwordField.getText();
        String confirm = confirmField.getText();
        // While sdk.loggingIn is set, submitting does nothing and shows no message.
        if (sdk.loggingIn) return;

        // The checks match those in BindPasswordTask: required fields, the username pattern, then
        // a password of 6 to 32 characters that equals its confirmation.
        String errorKey = null;
        if (Validators.isEmpty(username) || Validators.isEmpty(password)) {
            errorKey = "msg_need_userpass";
        } else if (username == null || !Validators.usernamePattern.matcher(username).matches()) {
            errorKey = "msg_account_rule";
        } else if (password == null || password.length() < 6 || password.length() > 32) {
            errorKey = "msg_password_rule";
        } else if (!password.equals(confirm)) {
            errorKey = "msg_pwd_mismatch";
        }
        if (errorKey != null) {
            sdk.getUi().showMessage(Strings.translate(errorKey));
            return;
        }

        LinkedHashMap params = ParamsBuilder.build("username", username, "password", password);
        // The flag is set before the request, so a second tap is ignored by the check above for as
        // long as the flag stays set.
        sdk.loggingIn = true;
        OAuthPoller oauth = sdk.getOauth();
        // clearPending is called only when an OAuth state exists.
        if (oauth.state != null) {
            oauth.clearPending();
        }
        sdk.getUi().setBusy(true);
        sdk.getUi().showMessage(Strings.translate("msg_registering"));
        sdk.requestWithAuth("account/register", params, false, new PasswordLoginCallback(sdk));
    }

    public final AuthDialog controller;
    public final InputField usernameField;
    public final InputField passwordField;
    public final InputField confirmField;
}
