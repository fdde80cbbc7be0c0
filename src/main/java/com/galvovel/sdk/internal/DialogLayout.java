/*
 * Keeps the dialog content in a LinearLayout whose width has a cap and whose side padding narrows
 * on small widths. Both are recomputed on every measure pass.
 */
package com.galvovel.sdk.internal;

import android.view.View;
import android.widget.LinearLayout;

/** Constrains the dialog width and edge padding. */
public final class DialogLayout extends LinearLayout {
    public final ViewFactory metrics;

    public DialogLayout(ViewFactory metrics) {
        super(metrics.activity);
        this.metrics = metrics;
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = Math.round(metrics.density * 456.0F);
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            // With a bounded parent, the width is the smaller of the cap and 92% of the space;
            // 360px available gives Math.round(331.2) = 331px.
            w = Math.min(w, Math.round(MeasureSpec.getSize(widthMeasureSpec) * 0.92f));
        }
        // padding is part of the total dialog width - narrower padding on narrow dialogs
        int pad = w < Math.round(metrics.density * 400.0F) ? Math.round(metrics.density * 20.0F) : Math.round(metrics.density * 36.0F);
        // Padding is set before super.onMeasure, so children are measured against the new inner
        // width.
        if (getPaddingLeft() != pad) setPadding(pad, getPaddingTop(), pad, getPaddingBottom());
        // The width is forced as EXACTLY, so the dialog never grows past the computed value.
        super.onMeasure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), heightMeasureSpec);
    }
}
