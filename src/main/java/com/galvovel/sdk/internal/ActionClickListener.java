/*
 * Ignores which view was clicked and forwards every click straight to the dialog's submit().
 */
package com.galvovel.sdk.internal;

import android.view.View;

/** Dispatches the current primary dialog action. */
public final class ActionClickListener implements View.OnClickListener {
    public final AuthDialog dialog;

    public ActionClickListener(AuthDialog dialog) { this.dialog = dialog; }

    @Override
    public final void onClick(View v) {
        dialog.submit();
    }
}
