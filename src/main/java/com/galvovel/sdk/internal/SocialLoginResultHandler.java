/*
 * Finishes a third-party login. The logging-in flag and busy state are cleared first so another
 * attempt can start. A parsed user completes the login, and every other outcome goes to
 * reportError with the source and the notify flag.
 */
package com.galvovel.sdk.internal;

import com.galvovel.sdk.NovaUser;

public final class SocialLoginResultHandler implements ResultCallback {
    public final SdkContext sdk;
    public final String source;
    public final boolean notifyListener;

    public SocialLoginResultHandler(SdkContext sdk, String source, boolean notifyListener) {
        this.sdk = sdk;
        this.source = source;
        this.notifyListener = notifyListener;
    }

    @Override
    public final void onResult(ApiResponse response) {
        sdk.loggingIn = false;
        sdk.getUi().setBusy(false);
        // Only a successful response is parsed, always with the resumed flag false.
        NovaUser user = response.isSuccess() ? NovaUser.fromLoginData(response.data, false) : null;
        if (user != null) {
            SdkContext.onLoginSuccess(sdk, user);
            return;
        }
        // A successful response without usable login data is reported as 1002.
        int code = response.isSuccess() ? 1002 : response.code;
        sdk.reportError(code, SdkContext.toErrorMessage(code, response.message), source, notifyListener);
    }
}
