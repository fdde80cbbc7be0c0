/*
 * Treats exactly three server codes, 2004, 2005 and 2011, as fatal.
 */
package com.galvovel.sdk.internal;

public abstract class ErrorCodes {

    public static boolean isFatalErrorCode(int code) {
        return code == 2004
            || code == 2005
            || code == 2011;
    }
}
