package com.galvovel.sdk.internal;

/** Re-snaps the floating button and restarts its auto-hide timer. */
public final class FloatSettleTask implements Runnable {
    public final FloatingButton view;

    public FloatSettleTask(FloatingButton view) { this.view = view; }

    @Override
    public final void run() {
        view.snapToEdge(false);      // settle at an edge
        view.removeCallbacks(view.hideTask); // reset the auto-hide timer from now
        // The button hides 3000 ms after settling unless this runs again first.
        view.postDelayed(view.hideTask, 3000L);
    }
}
