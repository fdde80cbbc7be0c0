/*
 * Pairs a name with a varargs list of string values.
 */
package com.galvovel.sdk.internal;

public final class NamedArgs {
    public final String name;
    public final String[] values;
    public NamedArgs(String name, String... values) { this.name = name; this.values = values; }
}
