package com.galvovel.sdk.internal;

import android.view.View;

/** Dismisses dialog and clears pending action (typically from cancel button). */
public final class DismissClickListener implements View.OnClickListener {
    public final AuthDialog controller;

    public DismissClickListener(AuthDialog controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        // Cleared before dismissing, the same order as in the confirm listener.
        controller.pendingAction = null;
        controller.dismiss();
    }
}
