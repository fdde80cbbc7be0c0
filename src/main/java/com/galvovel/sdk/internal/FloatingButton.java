/*
 * Draggable round button placed inside a parent view. Touch events move it once the finger passes
 * the touch slop. On release it snaps to the nearer side edge and saves the side and relative
 * height as "R:" or "L:" plus a three-decimal fraction. It then schedules the hide task for 3 s
 * later. A press that never moved runs a click, which queues a refresh task through the core. The
 * drag fields are shared between the DOWN, MOVE and UP cases, and snapToEdge reads snapRight,
 * halfHidden, relativeY and margins.
 */
package com.galvovel.sdk.internal;

import static java.lang.Math.abs;
import static java.lang.Math.max;
import static java.lang.Math.min;

import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import java.util.Locale;

/**
 * Draggable round floating button. Snaps to the nearest side edge and stores its
 * position under {@code nova_float_pos}; a tap runs the core's click task.
 */
public final class FloatingButton extends TextView {

    public final AuthDialog owner;
    /**
     * Diameter in pixels, 52dp scaled by density; for example, 104 px at density 2.0.
     */
    public final int size;
    /**
     * Distance a finger must travel before a press counts as a drag rather than a tap.
     */
    public final int touchSlop;

    public float touchDownX;
    public float touchDownY;
    public float startX;
    public float startY;
    public boolean moved;
    /**
     * Holds halfHidden as it was at ACTION_DOWN, so a tap on a half-hidden button only reveals it
     * instead of clicking.
     */
    public boolean wasHalfHidden;
    public boolean halfHidden;
    public boolean snapRight = true;
    /**
     * Vertical centre as a fraction of the parent height; the default 0.3 puts it near the upper
     * third.
     */
    public float relativeY = 0.3f;
    /**
     * Insets from the parent edges: left and right set the fully visible X, top and bottom clamp
     * Y.
     */
    public final Rect margins = new Rect();

    /**
     * Posted 3 s after each release or cancel, and removed on every new press and on detach.
     */
    public final FloatHideTask hideTask = new FloatHideTask(this);

    public FloatingButton(ViewFactory ui, AuthDialog owner) {
        super(ui.activity);
        this.owner = owner;
        this.size = Math.round(52 * ui.density);
        this.touchSlop = ViewConfiguration.get(ui.activity).getScaledTouchSlop();
        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.OVAL);
        bg.setColor(0xFF0A0A0D);
        setBackground(bg);
        setTextColor(0xFFFFFFFF);
        setTypeface(Typeface.DEFAULT_BOLD);
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
        setPadding(Math.round(4 * ui.density), 0, Math.round(4 * ui.density), 0);
        setIncludeFontPadding(false);
        setElevation(Math.round(4 * ui.density));
    }

    /**
     * Clamps Y inside the parent's margins, then moves X to the chosen side. With halfHidden set, the
     * button sits half past the edge (width - size/2 or -size/2); otherwise it sits inside the
     * margin. Does nothing before the parent is laid out.
     */
    public void snapToEdge(boolean animate) {
        View parent = (View) getParent();
        if (parent == null || parent.getWidth() == 0) return;
        // Example: relativeY 0.3, parent height 2000 and size 104 give 600 - 52 = 548.
        float idealY = relativeY * parent.getHeight() - size / 2f;
        float minY = margins.top;
        float maxY = parent.getHeight() - margins.bottom - size;
        // When the parent is shorter than the margins plus the button, the range would be
        // inverted, so Y is pinned to the top margin instead.
        if (maxY < minY) maxY = minY;
        setY(max(minY, min(maxY, idealY)));
        float targetX;
        if (snapRight) {
            targetX = halfHidden ? parent.getWidth() - size / 2f : parent.getWidth() - margins.right - size;
        } else {
            targetX = halfHidden ? -size / 2f : margins.left;
        }
        // Animates over 180 ms; the direct path cancels any running animation first so it cannot
        // move the button after setX.
        if (animate) animate().x(targetX).setDuration(180).start();
        else { animate().cancel(); setX(targetX); }
    }

    @Override public void onDetachedFromWindow() {
        // A hide task still pending would otherwise run against a view that is no longer attached.
        removeCallbacks(hideTask);
        super.onDetachedFromWindow();
    }

    @Override public boolean onTouchEvent(MotionEvent e) {
        View parent = (View) getParent();
        if (parent == null) return false;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops the pending hide and any snap animation so the drag starts from where the
                // button really is.
                removeCallbacks(hideTask);
                animate().cancel();
                wasHalfHidden = halfHidden;
                moved = false;
                // Raw screen coordinates keep the deltas correct while the view itself moves under
                // the finger.
                touchDownX = e.getRawX();
                touchDownY = e.getRawY();
                startX = getX();
                startY = getY();
                return true;
            case MotionEvent.ACTION_MOVE: {
                float dx = e.getRawX() - touchDownX;
                float dy = e.getRawY() - touchDownY;
                // Once the slop is exceeded, moved stays true for the rest of the gesture; for
                // example, slop 16 with dx 10 and dy 20 counts as a drag.
                if (!moved && (abs(dx) > touchSlop || abs(dy) > touchSlop)) moved = true;
                if (moved) {
                    // While dragging, X may go up to half past either edge; Y uses the same clamp
                    // as snapToEdge.
                    setX(max(-size / 2f, min(parent.getWidth() - size / 2f, startX + dx)));
                    float idealY = startY + dy;
                    float minY = margins.top;
                    float maxY = parent.getHeight() - margins.bottom - size;
                    if (maxY < minY) maxY = minY;
                    setY(max(minY, min(maxY, idealY)));
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
                if (moved) {
                    float centerX = getX() + size / 2f;
                    // Side choice example: parent width 1080 and centre 500 give 500 < 540, so the
                    // button snaps left.
                    snapRight = centerX >= parent.getWidth() / 2f;
                    float h = parent.getHeight();
                    // A zero-height parent falls back to 0.3 instead of dividing by zero.
                    relativeY = h > 0 ? (getY() + size / 2f) / h : 0.3f;
                    // A drag always ends with the button fully visible.
                    halfHidden = false;
                    snapToEdge(true);
                    String pos = (snapRight ? "R:" : "L:") + String.format(Locale.US, "%.3f", relativeY);
                    SessionStore st = owner.core.getStorage();
                    // Saved only when storage exists, in a form such as "L:0.463"; Locale.US keeps
                    // the decimal point a dot.
                    if (st != null) st.putValue("nova_float_pos", pos);
                } else if (wasHalfHidden) {
                    halfHidden = false;
                    snapToEdge(true);
                } else {
                    performClick();
                }
                moved = false;
                removeCallbacks(hideTask);
                // Every release restarts the 3 s countdown to the hide task.
                postDelayed(hideTask, 3000);
                return true;
            case MotionEvent.ACTION_CANCEL:
                // Nothing is saved and relativeY and snapRight are untouched, so the button
                // animates back to its pre-drag edge position.
                moved = false;
                halfHidden = false;
                snapToEdge(true);
                removeCallbacks(hideTask);
                postDelayed(hideTask, 3000);
                return true;
            default:
                // Returning true for other actions keeps this view receiving the rest of the
                // gesture.
                return true;
        }
    }

    @Override public boolean performClick() {
        // Always returns true, after super has run any attached click listener.
        super.performClick();
        SdkContext core = owner.core;
        core.runWhenReady(new DeleteStatusRefreshTask(core));
        return true;
    }
}
