/*
 * Tracks the host app's activities through the application lifecycle callbacks and passes
 * foreground events to an attached SdkContext. init stores the application context and registers
 * the shared instance once. getAppContext reaches the same state lazily when nothing has called
 * init yet. A resumed activity is always recorded as the latest one, and becomes foreground only
 * when its class matches the tracked name. Pausing or destroying that foreground activity clears
 * resumed and schedules a controller refresh. Activities are held only through weak references,
 * and reads reject any that are finishing or destroyed.
 */
package com.galvovel.sdk.internal;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.lang.ref.WeakReference;

public final class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    public static volatile boolean initialized;
    public static volatile Context appContext;

    /**
     * Synchronized so concurrent callers register the callbacks at most once. appContext is
     * overwritten on every call, but registration happens only when the resolved context is an
     * Application.
     */
    public static synchronized void init(Context context) {
        if (context == null) return;
        Context ctx = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        appContext = ctx;
        if (!initialized && ctx instanceof Application) {
            ((Application) ctx).registerActivityLifecycleCallbacks(instance);
            initialized = true;
        }
    }

    /**
     * Returns the stored context. When that is still null, it asks
     * ActivityThread.currentApplication through reflection and routes the result through init,
     * which also registers the callbacks. Any reflection failure yields null.
     */
    public static Context getAppContext() {
        Context ctx = appContext;
        if (ctx == null) {
            // Fall back to the current application obtained via reflection
            try {
                Object app = Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
                if (app instanceof Context) {
                    init((Context) app);
                    ctx = appContext;
                }
            } catch (Throwable t) {}
        }
        return ctx;
    }

    /**
     * The one instance that init registers with the Application.
     */
    public static final ActivityTracker instance = new ActivityTracker();

    /**
     * Weak references let finished activities be collected. foregroundRef holds the tracked
     * activity, while lastActivityRef holds the most recently resumed one of any class.
     */
    public WeakReference foregroundRef = new WeakReference(null);
    public WeakReference lastActivityRef = new WeakReference(null);
    public String currentActivityName;
    public boolean resumed;
    public SdkContext controller;

    /**
     * Adopts an explicitly supplied activity as foreground and pins currentActivityName to its
     * class, so later resumes of other classes only update lastActivityRef. resumed reflects
     * whether its window currently has focus.
     */
    public void setCurrentActivity(Activity activity) {
        if (activity == null) return;
        init(activity);
        currentActivityName = activity.getClass().getName();
        foregroundRef = new WeakReference(activity);
        resumed = activity.getWindow() != null && activity.hasWindowFocus();
    }

    /**
     * Prefers the foreground activity and falls back to the last resumed one. Returns null when
     * both are gone, finishing or destroyed.
     */
    public Activity getCurrentActivity() {
        Activity a = getForegroundActivity();
        if (a != null) return a;
        Activity b = (Activity) lastActivityRef.get();
        if (b != null && !b.isFinishing() && !b.isDestroyed()) return b;
        return null;
    }

    public Activity getForegroundActivity() {
        Activity a = (Activity) foregroundRef.get();
        if (a != null && (a.isFinishing() || a.isDestroyed())) return null;
        return a;
    }

    @Override public void onActivityResumed(Activity activity) {
        String pkg = activity.getClass().getName();
        // The SDK's own activities are not tracked
        if (pkg.startsWith("com.galvovel.sdk.")) return;
        lastActivityRef = new WeakReference(activity);
        // The name is re-pinned when nothing is tracked yet or the tracked activity has died, so a
        // new class can take over.
        if (currentActivityName == null || getForegroundActivity() == null) {
            currentActivityName = activity.getClass().getName();
        }
        // Only an activity of the tracked class becomes foreground and is forwarded to the
        // controller. Another class resuming while the tracked one lives stays only in
        // lastActivityRef.
        if (activity.getClass().getName().equals(currentActivityName)) {
            foregroundRef = new WeakReference(activity);
            resumed = true;
            if (controller != null) controller.onActivityResumed(activity);
        }
    }

    @Override public void onActivityPaused(Activity activity) {
        // Compared by reference, so pauses of any activity other than the current foreground one
        // are ignored.
        if (activity == foregroundRef.get()) {
            resumed = false;
            if (controller != null) {
                controller.scheduleRefresh();
                OAuthPoller op = controller.oauth;
                // Sets resumedFromStore on a poller that has a pending state. Locks the pay
                // manager only when the current order's channel is "web".
                if (op != null && op.state != null) op.resumedFromStore = true;
                PayManager pm = controller.payManager;
                if (pm != null) {
                    PendingOrder order = pm.current;
                    if (order != null && "web".equals(order.channel)) pm.locked = true;
                }
            }
        }
    }

    @Override public void onActivityDestroyed(Activity activity) {
        if (activity == foregroundRef.get()) {
            resumed = false;
            if (controller != null) {
                AuthDialog ui = controller.ui;
                // Only a dialog attached to the dying activity is hidden, released and detached,
                // so it keeps no reference to that activity. A refresh is scheduled either way.
                if (ui != null && activity == ui.activity) {
                    ui.hide();
                    ui.release();
                    ui.activity = null;
                }
                controller.scheduleRefresh();
            }
        }
    }

    @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
    @Override public void onActivityStarted(Activity activity) {}
    @Override public void onActivityStopped(Activity activity) {}
    @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
}
