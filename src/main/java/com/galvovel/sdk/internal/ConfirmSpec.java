package com.galvovel.sdk.internal;

/**
 * A confirm dialog: title, message, confirm button text and colour, its action, and a keyword the
 * user must type first (with its hint).
 */
public final class ConfirmSpec {
    public String message;
    public String confirmText;
    public String keyword;
    public String title;
    public String keywordHint;
    public int confirmColor;
    public Runnable action;
}
