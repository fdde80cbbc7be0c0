/*
 * Calls the dialog's updateLayout when run, so a layout update can be posted.
 */
package com.galvovel.sdk.internal;

public final class PostRunnable implements Runnable {
    public final AuthDialog dialog;
    public PostRunnable(AuthDialog dialog) { this.dialog = dialog; }
    @Override public void run() { dialog.updateLayout(); }
}
