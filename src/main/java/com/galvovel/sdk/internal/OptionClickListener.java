/*
 * Click handler for one dialog option. It is ignored while the dialog is busy; otherwise it
 * records the item as the dialog's selection before running the action, so the action can read
 * which option was picked.
 */
package com.galvovel.sdk.internal;

import android.view.View;

public final class OptionClickListener implements View.OnClickListener {

    public final AuthDialog owner;
    public final ActionButton item;
    public final Runnable action;

    public OptionClickListener(AuthDialog owner, ActionButton item, Runnable action) {
        this.owner = owner;
        this.item = item;
        this.action = action;
    }

    @Override public void onClick(View v) {
        if (owner.busy) return;
        owner.selected = item;
        action.run();
    }
}
