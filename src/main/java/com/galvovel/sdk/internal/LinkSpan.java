/*
 * Acts as a clickable text span that opens its URL in a custom tab over the current activity. It
 * draws the link in the auth screen's blue with no underline.
 */
package com.galvovel.sdk.internal;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/** Opens {@code url} when the link is tapped. */
public final class LinkSpan extends ClickableSpan {
    public final AuthDialog screen;
    public final String url;

    public LinkSpan(AuthDialog screen, final String url) {
        this.screen = screen;
        this.url = url;
    }

    @Override public final void onClick(View widget) {
        BrowserLauncher.openCustomTab(ActivityTracker.instance.getCurrentActivity(), url);
    }

    @Override public final void updateDrawState(TextPaint ds) {
        // Overriding the draw state replaces the default link styling, so the color comes from
        // AuthDialog.BLUE and not from the text view's link color.
        ds.setColor(AuthDialog.BLUE);
        ds.setUnderlineText(false);
    }
}
