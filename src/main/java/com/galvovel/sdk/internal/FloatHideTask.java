package com.galvovel.sdk.internal;

public final class FloatHideTask implements Runnable {
    public final FloatingButton target;
    public FloatHideTask(FloatingButton target) { this.target = target; }
    /**
     * snapping is set before snapToEdge runs.
     */
    @Override public void run() { target.snapping = true; target.snapToEdge(true); }
}
