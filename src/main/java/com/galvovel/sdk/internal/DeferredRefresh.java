package com.galvovel.sdk.internal;

public final class DeferredRefresh implements Runnable {
    public final FloatingButton target;
    public DeferredRefresh(FloatingButton target) { this.target = target; }
    /**
     * snapping is set before snapToEdge runs.
     */
    @Override public void run() { target.snapping = true; target.snapToEdge(true); }
}
