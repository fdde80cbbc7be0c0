package com.galvovel.sdk.internal;

import com.galvovel.sdk.NovaUser;

public final class GuestLoginResultHandler implements ResultCallback {
    @Override
    public final void onResult(ApiResponse response) {
        // The flag and busy state are cleared first, whatever the outcome.
        host.loggingIn = false;
        host.getUi().setBusy(false);
        NovaUser user = null;
        if (response.isSuccess()) {
            user = NovaUser.fromLoginData(response.data, false);
        }
        if (user != null) {
            SdkContext.onLoginSuccess(host, user);
            if (user.isNew()) {
                host.getUi().showNotice(Strings.translate("guest_warning"));
            }
            return;
        }
        // A successful response whose data yields no user is reported as 1002.
        int code = response.isSuccess() ? 1002 : response.code;
        String message = SdkContext.toErrorMessage(code, response.message);
        // Only a login started through the API, not from the dialog, notifies the login-fail
        // listener.
        if (notifyListener) {
            host.notifyLoginFail(code, message, "guest");
        }
        // 2004 shows the relogin screen instead of a message; API-started failures use a notice,
        // others the message line.
        if (code == 2004) {
            host.getUi().showAccountDeleted();
        } else if (notifyListener) {
            host.getUi().showNotice(message);
        } else {
            host.getUi().showMessage(message);
        }
    }

    public GuestLoginResultHandler(SdkContext host, boolean notifyListener) {
        this.host = host;
        this.notifyListener = notifyListener;
    }

    public final SdkContext host;
    public final boolean notifyListener;
}
