/*
 * Sends an immediate account deletion request once the user confirms: it shows busy and a progress
 * message, then posts immediate=1 to account/delete_request with auth.
 */
package com.galvovel.sdk.internal;

import com.galvovel.sdk.NovaUser;

public final class DeleteRequestTask implements Runnable {
    @Override
    public final void run() {
        SdkContext sdk = owner.controller.core;
        // The current user is captured before the request, so DeleteAccountCallback receives the
        // account this request was made for.
        NovaUser user = sdk.currentUser;
        sdk.getUi().setBusy(true);
        sdk.getUi().showMessage(Strings.translate("del_sending"));
        sdk.requestWithAuth("account/delete_request",
                ParamsBuilder.build("immediate", "1"), true,
                new DeleteAccountCallback(sdk, user));
    }

    public DeleteRequestTask(DeleteConfirmTask owner) {
        this.owner = owner;
    }

    public final DeleteConfirmTask owner;
}
