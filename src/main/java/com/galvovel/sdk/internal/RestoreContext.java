package com.galvovel.sdk.internal;

/** Completion callback after the async purchase query during restore. */
public final class RestoreContext {
    public final PayManager manager;

    /**
     * Holds only the manager. The query task and the error handler of one restore share it.
     */
    public RestoreContext(PayManager manager) { this.manager = manager; }
}
