package com.galvovel.sdk.internal;

/** Runs one poll of the pending web order. */
public final class FlowRunnable implements Runnable {
    public final PayManager flow;
    public FlowRunnable(PayManager flow) { this.flow = flow; }
    /**
     * Each run makes exactly one poll.
     */
    @Override public void run() { flow.pollWebOrder(); }
}
