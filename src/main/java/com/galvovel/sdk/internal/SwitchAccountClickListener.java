/*
 * On click, the banner disappears at once, while the switch itself is queued on the SDK context
 * through runWhenReady.
 */
package com.galvovel.sdk.internal;

import android.view.View;

/** Hides the banner and starts an account switch. */
public final class SwitchAccountClickListener implements View.OnClickListener {
    public final AuthDialog dialog;

    public SwitchAccountClickListener(AuthDialog dialog) { this.dialog = dialog; }

    @Override
    public final void onClick(View v) {
        dialog.bannerView.setVisibility(View.GONE);
        SdkContext client = dialog.core;
        client.runWhenReady(new SwitchAccountTask(client));
    }
}
