/*
 * Finishes a delete-cancel request. A failure shows the generic deletion-failure text, not the
 * server message. A success resets deleteAt to 0, so no deletion is scheduled, then redraws before
 * confirming.
 */
package com.galvovel.sdk.internal;

/** Handles account/delete_cancel. */
public final class CancelDeleteCallback implements ResultCallback {
    public final SdkContext core;

    public CancelDeleteCallback(SdkContext core) { this.core = core; }

    @Override
    public final void onResult(ApiResponse r) {
        core.getUi().setBusy(false);
        if (!r.isSuccess()) {
            core.getUi().showMessage(Strings.translate("del_fail"));
            return;
        }
        core.deleteAt = 0L;
        core.getUi().refresh();
        core.getUi().showMessage(Strings.translate("del_cancelled"));
    }
}
