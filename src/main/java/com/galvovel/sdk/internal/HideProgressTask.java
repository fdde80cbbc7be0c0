/*
 * Hides the auth screen's spinner when run, and does nothing if the screen has no spinner.
 */
package com.galvovel.sdk.internal;

import android.view.View;

public final class HideProgressTask implements Runnable {
    public final AuthDialog screen;
    public HideProgressTask(AuthDialog screen) { this.screen = screen; }

    @Override public final void run() {
        if (screen.spinner != null) screen.spinner.setVisibility(View.GONE);
    }
}
