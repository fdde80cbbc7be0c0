/*
 * When run, brings the view that has focus inside the scroll view on screen, with a small margin
 * below it.
 */
package com.galvovel.sdk.internal;

import android.graphics.Rect;
import android.view.View;
import android.widget.ScrollView;

/** Scrolls the focused input into view for the keyboard. */
public final class ScrollIntoViewTask implements Runnable {
    public final AuthDialog dialog;
    public final ScrollView scroll;

    public ScrollIntoViewTask(AuthDialog dialog, ScrollView scroll) {
        this.dialog = dialog;
        this.scroll = scroll;
    }

    @Override
    public final void run() {
        View f = scroll.findFocus();
        if (f != null) {
            ViewFactory factory = dialog.factory;
            // The rectangle is in the focused view's own coordinates and is 12dp taller than the
            // view; density 2 adds 24px. There is no margin without a factory.
            Rect r = new Rect(0, 0, f.getWidth(), f.getHeight() + (factory == null ? 0 : Math.round(factory.density * 12.0F)));
            f.requestRectangleOnScreen(r, false);
        }
    }
}
