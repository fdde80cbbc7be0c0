package com.galvovel.sdk.internal;

import android.view.View;

/** Re-snaps the floating button to an edge when the view's size changes. */
public final class LayoutChangeListener implements View.OnLayoutChangeListener {
    public final AuthDialog dialog;

    public LayoutChangeListener(AuthDialog dialog) { this.dialog = dialog; }

    @Override
    public final void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int orr, int ob) {
        // only react when the view size actually changed
        if ((r - l) != (orr - ol) || (b - t) != (ob - ot)) {
            // Without a floating button there is nothing to snap.
            if (dialog.floatingButton != null) dialog.floatingButton.snapToEdge(false);
        }
    }
}
