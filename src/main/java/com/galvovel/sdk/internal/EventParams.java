package com.galvovel.sdk.internal;

import java.util.regex.Pattern;

/** Checks for analytics event parameters. */
public abstract class EventParams {
    /** A plain decimal amount such as "10" or "0.99". */
    public static final Pattern amountPattern = Pattern.compile("^[0-9]+(\\.[0-9]+)?$");
}
