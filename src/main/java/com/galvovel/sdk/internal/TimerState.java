package com.galvovel.sdk.internal;

public final class TimerState {
    /**
     * Starts at -1 rather than 0.
     */
    public long pauseMark = -1L;
    public long accumulated;
    public long pausedTotal;
}
