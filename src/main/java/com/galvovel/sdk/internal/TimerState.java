package com.galvovel.sdk.internal;

public final class TimerState {
    /**
     * Starts at -1 rather than 0.
     */
    public long lastPosition = -1L;
    public long startTime;
    public long lapTime;
}
