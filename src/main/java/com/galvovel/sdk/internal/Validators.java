/*
 * Holds input patterns for usernames and names, plus a null-or-empty check. A username must be 4
 * to 20 letters, digits or underscores. A name must be 1 to 32 characters, which may also include
 * dots and hyphens.
 */
package com.galvovel.sdk.internal;

import java.util.regex.Pattern;

/** Validators for username/name style input. */
public abstract class Validators {
    public static final Pattern usernamePattern = Pattern.compile("^[A-Za-z0-9_]{4,20}$");
    public static final Pattern namePattern = Pattern.compile("^[A-Za-z0-9_.-]{1,32}$");

    /**
     * A string of spaces is not empty here, so callers trim first, as LoginTask does for the
     * username.
     */
    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }
}
