/*
 * Handles each reply to an OAuth poll. A token starts the account login request, a cancel or
 * unrecognized code ends the flow with an error report, and transient codes schedule another poll.
 */
package com.galvovel.sdk.internal;

public final class SocialLoginCallback implements ResultCallback {
    public final OAuthPoller owner;
    public final int requestId;
    public SocialLoginCallback(OAuthPoller owner, int requestId) {
        this.owner = owner;
        this.requestId = requestId;
    }
    @Override
    public void onResult(ApiResponse r) {
        // Ignore results from stale or cancelled polls
        if (requestId != owner.generation || owner.state == null) return;
        owner.inFlight = false;
        String provider = owner.provider;
        boolean resumed = owner.resumed;
        // Success needs code 0 plus a non-empty token. A provider in the reply wins over the one
        // the poll started with.
        if (r.code == 0 && r.data != null && r.data.optString("token", "").length() > 0) {
            String prov = r.data.optString("provider", provider);
            String token = r.data.optString("token", "");
            owner.clearPending();
            SdkContext core = owner.host;
            core.loggingIn = true;
            // Busy state and status text are shown unless the flow resumed while the dialog is
            // hidden.
            if (!resumed || core.getUi().isShowing()) {
                core.getUi().setBusy(true);
                core.getUi().showStatus(Strings.translate("msg_logging_in"));
            }
            core.requestWithAuth("account/social",
                ParamsBuilder.buildQuery("provider", prov, "token", token),
                false, new SocialLoginResultHandler(core, prov, resumed));
            return;
        }
        if (r.code == 1) {
            owner.clearPending();
            owner.host.reportError(1, Strings.translate("social_cancelled"), provider, resumed);
            return;
        }
        // Codes 2, 1001 and 1002 poll again after 1.5 seconds, and 1004 after 4 seconds. Pending
        // state is not cleared, so the same generation keeps accepting replies.
        if (r.code == 2 || r.code == 1001 || r.code == 1002) {
            MainThread.getMainHandler().postDelayed(owner.pollTask, 1500L);
            return;
        }
        if (r.code == 1004) {
            MainThread.getMainHandler().postDelayed(owner.pollTask, 4000L);
            return;
        }
        // Any other code clears the flow and reports error 2006, preferring the server's message
        // when it has one.
        owner.clearPending();
        owner.host.reportError(2006,
            r.message.length() > 0 ? r.message : Strings.translate("social_failed"),
            provider, resumed);
    }
}
