package com.galvovel.sdk.internal;

public final class LogoutDialogTask implements Runnable {
    public final AuthDialog host;

    public LogoutDialogTask(AuthDialog host) {
        this.host = host;
    }

    @Override
    public final void run() {
        host.pendingAction = null;
        PendingState state = new PendingState();
        state.orderId = Strings.translate("confirm_logout");
        state.productId = null;
        state.purchaseToken = Strings.translate("btn_logout");
        state.retryCount = AuthDialog.RED;
        state.retryTask = new LogoutConfirmTask(this);
        host.pendingAction = state;
        host.showPendingState();
    }
}
