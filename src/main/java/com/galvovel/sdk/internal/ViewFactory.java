/*
 * Keeps an activity and its display density so SDK views can be built with dp sizes. It supplies
 * rounded rectangle backgrounds, styled text views and horizontal rows.
 */
package com.galvovel.sdk.internal;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Small helpers for building the SDK's views. */
public final class ViewFactory {
    public final Activity activity;
    /**
     * Pixels per dp; callers multiply dp values by it and round, as ActionButton does.
     */
    public final float density;

    public ViewFactory(Activity activity) {
        this.activity = activity;
        this.density = activity.getResources().getDisplayMetrics().density;
    }

    /**
     * The radius is in pixels, not dp, so callers convert first.
     */
    public static GradientDrawable roundedBackground(final int color, final float radiusPx) {
        final GradientDrawable d = new GradientDrawable();
        d.setShape(GradientDrawable.RECTANGLE);
        d.setColor(color);
        d.setCornerRadius(radiusPx);
        return d;
    }

    public final TextView createTextView(final CharSequence text, final float sizeDp, final int color, final boolean bold) {
        final TextView t = new TextView(activity);
        t.setText(text);
        // The size is in dp, not sp, so the text does not follow the user's font scale setting.
        t.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizeDp);
        t.setTextColor(color);
        // Without the extra font padding, the text sits tighter in its view and centers more
        // evenly.
        t.setIncludeFontPadding(false);
        if (bold) {
            t.setTypeface(Typeface.DEFAULT_BOLD);
        }
        return t;
    }

    /**
     * Children run left to right and are centered vertically.
     */
    public final LinearLayout createLayout() {
        final LinearLayout l = new LinearLayout(activity);
        l.setOrientation(LinearLayout.HORIZONTAL);
        l.setGravity(Gravity.CENTER_VERTICAL);
        return l;
    }

}
