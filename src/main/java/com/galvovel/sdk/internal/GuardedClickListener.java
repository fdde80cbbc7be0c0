/*
 * Click listener that runs its action only while the owning dialog is not busy, so taps made while
 * it is busy are dropped.
 */
package com.galvovel.sdk.internal;

import android.view.View;

public final class GuardedClickListener implements View.OnClickListener {
    public final AuthDialog owner;
    public final Runnable action;
    public GuardedClickListener(AuthDialog owner, Runnable action) { this.owner = owner; this.action = action; }
    @Override public void onClick(View v) {
        if (owner.busy) return;
        action.run();
    }
}
