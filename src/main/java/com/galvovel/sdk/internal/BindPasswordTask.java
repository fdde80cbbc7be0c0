/*
 * Checks the bind-password form on the dialog. If every check passes, it sends the username and
 * password to account/bind_password with auth, and BindResultCallback receives the reply.
 */
package com.galvovel.sdk.internal;

import java.util.LinkedHashMap;

public final class BindPasswordTask implements Runnable {
    public BindPasswordTask(AuthDialog controller, InputField usernameField, InputField passwordField,
            InputField confirmField) {
        this.controller = controller;
        this.usernameField = usernameField;
        this.passwordField = passwordField;
        this.confirmField = confirmField;
    }

    @Override
    public final void run() {
        controller.clearError();
        SdkContext sdk = controller.core;

        // Only the username is trimmed, so the passwords are compared and sent exactly as typed.
        String username = usernameField.getText().trim();
        String password = passwordField.getText();
        String confirm = confirmField.getText();
        String errorKey = null;
        // The checks run in order and the first one that fails picks the message key. For example,
        // a valid username with a 5-character password gives msg_password_rule, and a 6-character
        // password that differs from the confirmation gives msg_pwd_mismatch.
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

        // Busy state is set only after validation succeeds, so a rejected form leaves the UI
        // interactive.
        sdk.getUi().setBusy(true);
        sdk.getUi().showMessage(Strings.translate("bind_binding"));
        LinkedHashMap params = ParamsBuilder.build("username", username, "password", password);
        sdk.requestWithAuth("account/bind_password", params, true, new BindResultCallback(sdk));
    }

    public final AuthDialog controller;
    public final InputField usernameField;
    public final InputField passwordField;
    public final InputField confirmField;
}
