package com.galvovel.sdk.internal;

public final class DeleteConfirmTask implements Runnable {
    @Override
    public final void run() {
        controller.pendingAction = null;
        // PendingState here holds the delete confirmation texts, and DeleteRequestTask as
        // retryTask.
        PendingState pending = new PendingState();
        pending.orderId = Strings.translate("del_title");
        pending.productId = Strings.translate("del_type_body");
        pending.purchaseToken = Strings.translate("del_confirm_yes");
        pending.retryCount = AuthDialog.RED;
        pending.packageName = "Delete";
        pending.userId = Strings.translate("del_type_ph");
        pending.retryTask = new DeleteRequestTask(this);
        controller.pendingAction = pending;
        controller.showPendingState();
    }

    public DeleteConfirmTask(AuthDialog controller) {
        this.controller = controller;
    }

    public final AuthDialog controller;
}
