package com.galvovel.sdk.internal;

public final class TimerState {
    /**
     * When the running foreground segment began (elapsedRealtime), or -1 while none runs.
     */
    public long segmentStart = -1L;
    public long accumulated;
    public long remindersShown;
}
