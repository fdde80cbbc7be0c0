/*
 * Builds a clickable rounded button with a centered single-line label on top of a small spinner
 * that starts hidden. The background switches to a darker copy of the given color while pressed.
 * Disabling the button fades the whole view to 55% opacity. Callers reach the label and spinner
 * through the public fields, for example to swap text for the spinner while work runs.
 */
package com.galvovel.sdk.internal;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** Rounded button with a centered label and a hidden progress spinner. */
public final class ActionButton extends FrameLayout {
    public final TextView label;
    public final ProgressBar spinner;

    public ActionButton(ViewFactory vf, String text, int bg, float textSizeDp) {
        super(vf.activity);
        // Corner radius is 10dp converted to pixels and rounded, so at density 2.0 it is 20px.
        final float radius = Math.round(10 * vf.density);
        final StateListDrawable bgSelector = new StateListDrawable();
        // The pressed color keeps the alpha and scales each RGB channel by 0.84, so a red channel
        // of 200 becomes 168.
        final int pressed = Color.argb(Color.alpha(bg),
                Math.round(Color.red(bg) * 0.84f),
                Math.round(Color.green(bg) * 0.84f),
                Math.round(Color.blue(bg) * 0.84f));
        // The pressed entry must be added before the empty state set, because a StateListDrawable
        // uses the first matching entry and the empty set matches every state.
        bgSelector.addState(new int[]{android.R.attr.state_pressed}, ViewFactory.roundedBackground(pressed, radius));
        bgSelector.addState(new int[]{}, ViewFactory.roundedBackground(bg, radius));
        setBackground(bgSelector);
        setClickable(true);
        setFocusable(false);
        label = vf.createTextView(text, textSizeDp, Color.WHITE, true);
        label.setGravity(Gravity.CENTER);
        label.setSingleLine(true);
        // Text too long for one line is cut with an ellipsis at the end instead of wrapping.
        label.setEllipsize(android.text.TextUtils.TruncateAt.END);
        label.setPadding(Math.round(6 * vf.density), 0, Math.round(6 * vf.density), 0);
        addView(label, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        spinner = new ProgressBar(vf.activity, null, android.R.attr.progressBarStyleSmall);
        spinner.setIndeterminate(true);
        spinner.setIndeterminateTintList(ColorStateList.valueOf(Color.WHITE));
        spinner.setVisibility(GONE);
        // The spinner is fixed at 22dp square and centered over the label, so both occupy the same
        // spot.
        addView(spinner, new FrameLayout.LayoutParams(Math.round(22 * vf.density), Math.round(22 * vf.density), Gravity.CENTER));
    }

    @Override
    public final void setEnabled(boolean e) {
        super.setEnabled(e);
        // Alpha is the only visual sign of the disabled state; the label color stays white.
        setAlpha(e ? 1f : 0.55f);
    }
}
