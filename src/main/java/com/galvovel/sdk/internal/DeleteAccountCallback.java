package com.galvovel.sdk.internal;

import com.galvovel.sdk.NovaUser;

/**
 * Handles account/delete_request. A delete_at (epoch seconds) in the answer means the deletion is
 * scheduled; without one the account is already deleted.
 */
public final class DeleteAccountCallback implements ResultCallback {
    public final SdkContext core;
    public final NovaUser user;

    public DeleteAccountCallback(SdkContext core, NovaUser user) {
        this.core = core;
        this.user = user;
    }

    @Override
    public final void onResult(ApiResponse r) {
        core.getUi().setBusy(false);
        if (!r.isSuccess()) {
            core.getUi().showMessage(Strings.translate("del_fail"));
            return;
        }
        long at = r.data != null ? r.data.optLong("delete_at", 0L) : 0L;
        if (at > 0) {
            core.deleteAt = at;
            core.getUi().refresh();
            core.getUi().showMessage(Strings.translate("del_scheduled"));
        } else {
            SdkContext.onAccountDeleted(core, user.getUid());
        }
    }
}
