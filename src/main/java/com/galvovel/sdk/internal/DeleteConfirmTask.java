/*
 * Prepares a typed confirmation before account deletion. The dialog gets a ConfirmSpec with
 * translated texts, a red confirm button and the keyword Delete, and its action is a
 * DeleteRequestTask.
 */
package com.galvovel.sdk.internal;

public final class DeleteConfirmTask implements Runnable {
    @Override
    public final void run() {
        controller.pendingAction = null;
        // ConfirmSpec here holds the delete confirmation texts, and DeleteRequestTask as
        // action.
        ConfirmSpec pending = new ConfirmSpec();
        pending.title = Strings.translate("del_title");
        pending.message = Strings.translate("del_type_body");
        pending.confirmText = Strings.translate("del_confirm_yes");
        pending.confirmColor = AuthDialog.RED;
        pending.keyword = "Delete";
        pending.keywordHint = Strings.translate("del_type_ph");
        pending.action = new DeleteRequestTask(this);
        // The spec is assigned only once it is complete, and showPendingState then redraws the
        // dialog around it.
        controller.pendingAction = pending;
        controller.showPendingState();
    }

    public DeleteConfirmTask(AuthDialog controller) {
        this.controller = controller;
    }

    public final AuthDialog controller;
}
