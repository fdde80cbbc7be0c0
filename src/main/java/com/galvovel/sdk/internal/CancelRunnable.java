package com.galvovel.sdk.internal;

/** Cancels the login: resets the dialog's form when a flow is shown, clears any pending OAuth
 *  state and reports the cancellation (code 1). */
public final class CancelRunnable implements Runnable {

    public final AuthDialog owner;

    public CancelRunnable(AuthDialog owner) {
        this.owner = owner;
    }

    @Override public void run() {
        SdkContext core = owner.core;
        AuthDialog ui = core.getUi();
        // Resets the form only when a flow is shown: back to step 1, with error, busy flag and
        // form fields cleared.
        if (ui.isShowing()) {
            ui.step = 1; ui.message = ""; ui.busy = false;
            for (String k : AuthDialog.FORM_KEYS) ui.fields.remove(k);
            ui.refresh();
        }
        OAuthPoller oauth = core.getOauth();
        if (oauth.state != null) oauth.clearPending();
        // Cancellation is always reported as code 1, whether or not OAuth was pending.
        core.notifyLoginFail(1, Strings.translate("social_cancelled"), "");
    }
}
