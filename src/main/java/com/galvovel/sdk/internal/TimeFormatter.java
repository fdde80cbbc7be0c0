/*
 * Formats seconds as zero-padded HH:MM:SS, clamping negatives to zero. For example, 3725 gives
 * 01:02:05, and hours past 99 simply widen, so 360000 gives 100:00:00.
 */
package com.galvovel.sdk.internal;

public abstract class TimeFormatter {

    public static String formatDuration(long seconds) {
        if (seconds < 0) seconds = 0;
        long h = seconds / 3600L;
        long m = seconds % 3600L / 60L;
        long s = seconds % 60L;
        StringBuilder sb = new StringBuilder();
        if (h < 10) sb.append('0');
        sb.append(h).append(':');
        if (m < 10) sb.append('0');
        sb.append(m).append(':');
        if (s < 10) sb.append('0');
        sb.append(s);
        return sb.toString();
    }
}
