/*
 * Checks the change-password form and posts the old and new passwords to account/change_password
 * with auth, and ChangePasswordCallback handles the reply. If a check fails, the task only shows a
 * translated message.
 */
package com.galvovel.sdk.internal;

import java.util.LinkedHashMap;

public final class ChangePasswordTask implements Runnable {
    public ChangePasswordTask(AuthDialog controller, InputField oldPasswordField, InputField newPasswordField,
            InputField confirmField) {
        this.controller = controller;
        this.oldPasswordField = oldPasswordField;
        this.newPasswordField = newPasswordField;
        this.confirmField = confirmField;
    }

    @Override
    public final void run() {
        controller.clearError();
        SdkContext sdk = controller.core;

        String oldPassword = oldPasswordField.getText();
        String newPassword = newPasswordField.getText();
        String confirm = confirmField.getText();
        String errorKey = null;
        // No username rule applies here. The 6 to 32 character limit checks only the new password,
        // and the old password just has to be non-empty.
        if (Validators.isEmpty(oldPassword) || Validators.isEmpty(newPassword)) {
            errorKey = "msg_need_userpass";
        } else if (newPassword == null || newPassword.length() < 6 || newPassword.length() > 32) {
            errorKey = "msg_password_rule";
        } else if (!newPassword.equals(confirm)) {
            errorKey = "msg_pwd_mismatch";
        }
        if (errorKey != null) {
            sdk.getUi().showMessage(Strings.translate(errorKey));
            return;
        }

        // Unlike the bind and register tasks, this one shows no progress message, only the busy
        // state.
        sdk.getUi().setBusy(true);
        LinkedHashMap params = ParamsBuilder.build("old_password", oldPassword, "new_password", newPassword);
        sdk.requestWithAuth("account/change_password", params, true, new ChangePasswordCallback(sdk));
    }

    public final AuthDialog controller;
    public final InputField oldPasswordField;
    public final InputField newPasswordField;
    public final InputField confirmField;
}
