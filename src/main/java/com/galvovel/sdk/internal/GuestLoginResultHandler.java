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
        // Only guest logins notify the login-fail listener.
        if (guest) {
            host.notifyLoginFail(code, message, "guest");
        }
        // 2004 shows the relogin screen instead of a message; guest failures use a notice, others
        // the message line.
        if (code == 2004) {
            host.getUi().showAccountDeleted();
        } else if (guest) {
            host.getUi().showNotice(message);
        } else {
            host.getUi().showMessage(message);
        }
    }

    public GuestLoginResultHandler(SdkContext host, boolean guest) {
        this.host = host;
        this.guest = guest;
    }

    public final SdkContext host;
    public final boolean guest;
}
