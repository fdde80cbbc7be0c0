/*
 * The standard 64-character Base64 alphabet, indexed by 6-bit value.
 */
package com.galvovel.sdk.internal;

public abstract class Base64Chars {
    public static final char[] ALPHABET =
        "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();
}
