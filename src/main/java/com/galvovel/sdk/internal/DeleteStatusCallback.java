/*
 * Clears busy first. On success it stores the reported deletion time, with a missing data object
 * or field counting as 0, and redraws. On failure it shows the mapped error and leaves deleteAt
 * unchanged.
 */
package com.galvovel.sdk.internal;

/** Handles account/delete_status: delete_at is the scheduled deletion in epoch seconds, 0 for none. */
public final class DeleteStatusCallback implements ResultCallback {
    public final SdkContext core;

    public DeleteStatusCallback(SdkContext core) { this.core = core; }

    @Override
    public final void onResult(ApiResponse r) {
        core.getUi().setBusy(false);
        if (r.isSuccess()) {
            core.deleteAt = r.data != null ? r.data.optLong("delete_at", 0L) : 0L;
            core.getUi().refresh();
        } else {
            core.getUi().showMessage(SdkContext.toErrorMessage(r.code, r.message));
        }
    }
}
