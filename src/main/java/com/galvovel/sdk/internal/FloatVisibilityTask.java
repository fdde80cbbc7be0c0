package com.galvovel.sdk.internal;

import android.view.View;

/** Shows or hides the floating button; the flag is kept for later logins. */
public final class FloatVisibilityTask implements Runnable {
    public final boolean visible;

    public FloatVisibilityTask(boolean visible) { this.visible = visible; }

    @Override
    public final void run() {
        SdkContext core = SdkContext.INSTANCE;
        AuthDialog ui = core.getUi();
        ui.floatVisible = visible;
        if (ui.floatingButton != null) {
            ui.floatingButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        } else if (visible && core.currentUser != null) {
            // setActive(true) creates the button for a logged-in user.
            ui.setActive(true);
        }
    }
}
