/*
 * A frame layout that measures how much of itself the keyboard, system bars and display cutout
 * cover, and turns that into padding on the dialog's scroll views and margins for its floating
 * button. Its global layout listener sits on the view tree observer only while the view is
 * attached to a window. It also handles the back key according to the dialog step: it closes a
 * pending confirm first, ignores back while busy, and otherwise steps back, cancels, closes or
 * skips.
 */
package com.galvovel.sdk.internal;

import android.app.Activity;
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowInsets;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import java.util.ArrayList;

/**
 * Tracks the area left free by the keyboard, system bars and display cutout and passes changes
 * to the dialog; also handles the back key for the dialog.
 */
public final class SafeAreaLayout extends FrameLayout {

    public final AuthDialog controller;

    /**
     * The insets applied last time; the dialog is updated only when a new computation differs from
     * them.
     */
    public final Rect safeInsets = new Rect();
    /**
     * Buffers reused on each pass for the visible frame and the screen position, so no new ones
     * are allocated for them.
     */
    public final Rect windowFrame = new Rect();
    public final int[] screenLocation = new int[2];
    public final KeyboardLayoutListener layoutListener = new KeyboardLayoutListener(this);

    public SafeAreaLayout(Activity activity, AuthDialog controller) {
        super(activity);
        this.controller = controller;
        setClipChildren(false);
        setFocusable(false);
        setClickable(false);
        setMotionEventSplittingEnabled(false);
    }

    /** Computes the insets of this layout against the visible display frame, cutout and system bars. */
    public final void updateSafeInsets() {
        // Before the first layout the size is zero and any computed insets would mean nothing, so
        // nothing changes.
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        getLocationOnScreen(screenLocation);
        getWindowVisibleDisplayFrame(windowFrame);

        // Keyboard occlusion: visible display boundaries vs layout position.
        int left = windowFrame.left - screenLocation[0];
        int top = windowFrame.top - screenLocation[1];
        int right = (screenLocation[0] + getWidth()) - windowFrame.right;
        // Each edge is how far the layout extends past the visible frame; e.g. a layout at y=0
        // with height 2000 and a frame bottom of 1200 once the keyboard opens gives bottom = 800.
        int bottom = (screenLocation[1] + getHeight()) - windowFrame.bottom;

        // A negative value means the frame reaches past the layout on that edge, which needs no
        // padding, so each value is clamped to 0.
        left = Math.max(0, left);
        top = Math.max(0, top);
        right = Math.max(0, right);
        bottom = Math.max(0, bottom);

        // Cutout / system bars / IME: root window insets, converted to this view's edges.
        View root = getRootView();
        if (Build.VERSION.SDK_INT >= 23 && root != null) {
            WindowInsets insets = root.getRootWindowInsets();
            if (insets != null) {
                int[] viewInWindow = new int[2];
                getLocationInWindow(viewInWindow);
                // These are the view's distances from the root's edges; window insets are reduced
                // by them so only the part overlapping this view counts, e.g. a 100px navigation
                // bar with the view ending 40px above the root bottom adds 60px.
                int rootLeft = viewInWindow[0];
                int rootTop = viewInWindow[1];
                int rootRight = root.getWidth() - (viewInWindow[0] + getWidth());
                int rootBottom = root.getHeight() - (viewInWindow[1] + getHeight());
                if (Build.VERSION.SDK_INT >= 28) {
                    DisplayCutout cutout = insets.getDisplayCutout();
                    if (cutout != null) {
                        // Each edge keeps the larger of the frame-based value and the cutout
                        // overlap; DisplayCutout needs API 28.
                        left = Math.max(left, cutout.getSafeInsetLeft() - rootLeft);
                        top = Math.max(top, cutout.getSafeInsetTop() - rootTop);
                        right = Math.max(right, cutout.getSafeInsetRight() - rootRight);
                        bottom = Math.max(bottom, cutout.getSafeInsetBottom() - rootBottom);
                    }
                }
                if (Build.VERSION.SDK_INT >= 30) {
                    Insets imeInsets = insets.getInsets(WindowInsets.Type.ime());
                    Insets navInsets = insets.getInsets(WindowInsets.Type.systemBars());
                    // The bottom uses whichever is taller, the IME or the system bars, so an open
                    // keyboard wins over the navigation bar; these inset types need API 30.
                    bottom = Math.max(bottom, Math.max(imeInsets.bottom, navInsets.bottom) - rootBottom);
                    top = Math.max(top, navInsets.top - rootTop);
                    left = Math.max(left, navInsets.left - rootLeft);
                    right = Math.max(right, navInsets.right - rootRight);
                }
            }
        }

        // Cap the bottom inset to three quarters of the layout height.
        int keyboardCap = getHeight() / 4 + getHeight() / 2;
        // The cap is h/4 + h/2 in integer division; e.g. height 2000 gives 500 + 1000 = 1500, so
        // at most 1500px of bottom padding is applied even if the reported overlap is larger.
        bottom = Math.min(bottom, keyboardCap);

        // The work below runs only on a change, so repeated layout passes with the same insets
        // neither re-pad nor re-scroll.
        if (left != safeInsets.left || top != safeInsets.top
                || right != safeInsets.right || bottom != safeInsets.bottom) {
            safeInsets.set(left, top, right, bottom);
            AuthDialog dialog = controller;
            Rect rect = new Rect(safeInsets);
            ArrayList<?> scrollViews = dialog.scrollViews;
            int size = scrollViews.size();
            for (int i = 0; i < size; i++) {
                // Each element is cast, so the dialog's scrollViews list must hold only ScrollView
                // instances.
                ScrollView view = (ScrollView) scrollViews.get(i);
                view.setPadding(rect.left, rect.top, rect.right, rect.bottom);
                // A scroll-into-view task is posted only when the bottom inset grows past the
                // previous value in lastBottomInset; a shrinking inset posts nothing.
                if (rect.bottom > dialog.lastBottomInset) {
                    view.post(new ScrollIntoViewTask(dialog, view));
                }
            }
            FloatingButton overlay = dialog.floatingButton;
            if (overlay != null) {
                overlay.margins.set(rect);
                overlay.snapToEdge(false);
            }
            dialog.updateLayout();
            // Threshold of 120dp, or 200px while the metrics are not known yet.
            ViewFactory metrics = dialog.factory;
            int threshold;
            if (metrics == null) {
                threshold = 200;
            } else {
                // e.g. density 2.75 gives round(330.0) = 330px.
                threshold = Math.round(metrics.density * 120.0F);
            }
            // Keyboard closed: restore the hidden system bar flags.
            if (dialog.lastBottomInset > threshold && rect.bottom <= threshold) {
                Activity activity = dialog.activity;
                // Skipped when the saved flags hide neither navigation nor status bar. The decor view
                // is written only when its flags differ.
                if (activity != null && activity.getWindow() != null
                        && (dialog.systemUiVisibility & (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN)) != 0) {
                    View decorView = dialog.activity.getWindow().getDecorView();
                    int flags = dialog.systemUiVisibility;
                    if (decorView.getSystemUiVisibility() != flags) {
                        decorView.setSystemUiVisibility(flags);
                    }
                }
            }
            // Stored last, because the scroll check and the bar restore above both need the
            // previous value to see the transition.
            dialog.lastBottomInset = rect.bottom;
        }
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Back is acted on at ACTION_UP; the matching ACTION_DOWN is swallowed below while
            // focused, so the system does not also handle the key.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                // An open confirm comes first: back closes it without running its action.
                if (controller.pendingAction != null) {
                    controller.pendingAction = null;
                    controller.dismiss();
                    return true;
                }
                // While busy, back is consumed and does nothing.
                if (controller.busy) {
                    return true;
                }
                if (!controller.busy) {
                    // The mapped step picks the action; any value other than 1 to 5 falls through
                    // to the super call.
                    int step = Ordinals.toZeroBased(controller.step);
                    if (step == 1) {
                        // Back at the selection step cancels the login when allowed.
                        if (controller.core.config.loginCancelable) {
                            SdkContext core = controller.core;
                            AuthDialog ui = core.getUi();
                            // The form is reset only while the dialog is showing: back to step 1,
                            // message and busy cleared, and the form fields removed.
                            if (ui.isShowing()) {
                                ui.step = 1;
                                ui.message = "";
                                ui.busy = false;
                                String[] keys = AuthDialog.FORM_KEYS;
                                // The count is fixed at 8, so FORM_KEYS must hold at least eight
                                // keys or this throws ArrayIndexOutOfBoundsException.
                                for (int i = 0; i < 8; i++) {
                                    ui.fields.remove(keys[i]);
                                }
                                ui.refresh();
                            }
                            OAuthPoller oauth = core.getOauth();
                            // Pending OAuth is cleared only when it has a state; the login failure
                            // is then reported with code 1 and the translated cancel message.
                            if (oauth.state != null) {
                                oauth.clearPending();
                            }
                            core.notifyLoginFail(1, Strings.translate("social_cancelled"), "");
                        }
                        // Back is consumed even when cancelling is not allowed, so the selection
                        // step never passes it on.
                        return true;
                    }
                    if (step == 2) {
                        controller.step = 2;
                        controller.message = "";
                        controller.refresh();
                        return true;
                    }
                    if (step == 3) {
                        controller.close();
                        return true;
                    }
                    if (step == 4) {
                        // At this step back skips phone verification only when it is optional;
                        // when verification is required, back is consumed and nothing happens.
                        if (!controller.phoneVerifyRequired) {
                            controller.core.skipPhoneVerify();
                        }
                        return true;
                    }
                    if (step == 5) {
                        controller.step = 5;
                        controller.message = "";
                        controller.refresh();
                        return true;
                    }
                } else if (controller.step != 1) {
                    // Block back while a request is being submitted.
                    return true;
                }
            }
            // Swallow the matching ACTION_DOWN while focused.
            if (event.getAction() == KeyEvent.ACTION_DOWN && hasFocus()) {
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Added on attach and removed before super on detach, so the listener is not left on the
        // observer after the view leaves the window.
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    public final void onDetachedFromWindow() {
        getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        super.onDetachedFromWindow();
    }
}
