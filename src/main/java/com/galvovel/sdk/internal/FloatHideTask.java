/*
 * Puts the floating button into its half-hidden state and snaps it to an edge, passing true to
 * snapToEdge.
 */
package com.galvovel.sdk.internal;

public final class FloatHideTask implements Runnable {
    public final FloatingButton target;
    public FloatHideTask(FloatingButton target) { this.target = target; }
    /**
     * halfHidden is set before snapToEdge runs.
     */
    @Override public void run() { target.halfHidden = true; target.snapToEdge(true); }
}
