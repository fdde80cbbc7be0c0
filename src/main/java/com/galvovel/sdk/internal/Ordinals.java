package com.galvovel.sdk.internal;

/** Ordinal helper. */
public abstract class Ordinals {
    /** Converts a 1-based ordinal to 0-based; 0 is not a valid ordinal. */
    public static int toZeroBased(int i) {
        // 1 gives 0 and 5 gives 4. 0 throws a NullPointerException through throw null, and
        // negatives pass through (-1 gives -2).
        if (i == 0) {
            throw null;
        }
        return i - 1;
    }
}
