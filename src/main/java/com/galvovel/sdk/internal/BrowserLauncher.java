/*
 * Opens URLs outside the app in three ways: a plain browser intent, a Custom Tabs intent pinned to
 * a chosen provider package, and a probe for whether this app handles a callback scheme. Each
 * opener uses the given activity or, failing that, the tracked application context. In the second
 * case it adds FLAG_ACTIVITY_NEW_TASK, because starting an activity from a non-activity context
 * needs a new task. Failures are logged rather than thrown.
 */
package com.galvovel.sdk.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.util.List;

public abstract class BrowserLauncher {

    /**
     * Does nothing for an empty URL or when no context is available. A startActivity failure, such
     * as no matching handler, is logged.
     */
    public static void openBrowser(Activity activity, String url) {
        if (url == null || url.length() == 0) return;
        Context ctx = activity != null ? activity : ActivityTracker.getAppContext();
        if (ctx == null) return;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            if (activity == null) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
        } catch (Throwable t) {
            Log.w("NovaSDK", "open browser failed: " + t);
        }
    }

    public static boolean openCustomTab(Activity activity, String url) {
        if (url == null || url.length() == 0) return false;
        Context ctx = activity != null ? activity : ActivityTracker.getAppContext();
        if (ctx == null) return false;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            // When no provider is found, the intent stays unpinned and without the extras, so it
            // opens like a plain browser link.
            String pkg = findCustomTabsPackage(ctx, url);
            if (pkg != null) {
                Bundle extras = new Bundle();
                // A null session binder requests a Custom Tabs intent without a bound session. The
                // extras that follow set title visibility, a fixed toolbar colour and the share
                // state.
                extras.putBinder("android.support.customtabs.extra.SESSION", null);
                intent.putExtras(extras);
                intent.putExtra("android.support.customtabs.extra.TITLE_VISIBILITY", 1);
                intent.putExtra("android.support.customtabs.extra.TOOLBAR_COLOR", 0xFF1D2028);
                intent.putExtra("androidx.browser.customtabs.extra.SHARE_STATE", 2);
                intent.setPackage(pkg);
            }
            if (activity == null) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
            String msg = "custom tab opened pkg=" + pkg;
            if (DebugLog.enabled) Log.d("NovaSDK", msg);
            return true;
        } catch (Throwable t) {
            Log.w("NovaSDK", "open custom tab failed: " + t);
            // Retries once with a bare VIEW intent, without the BROWSABLE category or a package.
            // Returning true means some activity was started.
            try {
                Intent fb = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                if (activity == null) fb.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ctx.startActivity(fb);
                return true;
            } catch (Throwable fbEx) {
                Log.w("NovaSDK", "open browser failed: " + fbEx);
                return false;
            }
        }
    }

    public static boolean isSchemeHandled(Context context, String schemeUrl) {
        if (schemeUrl == null || schemeUrl.length() == 0) return false;
        try {
            Intent probe = new Intent(Intent.ACTION_VIEW,
                Uri.parse(schemeUrl + "://oauth?state=x"));
            probe.addCategory(Intent.CATEGORY_BROWSABLE);
            probe.setPackage(context.getPackageName());
            List<ResolveInfo> list = context.getPackageManager()
                .queryIntentActivities(probe, 0);
            return list != null && !list.isEmpty();
        } catch (Throwable t) { return false; }
    }

    // Prefers the default browser if it supports Custom Tabs, then Chrome, then the first provider
    public static String findCustomTabsPackage(Context context, String url) {
        try {
            PackageManager pm = context.getPackageManager();
            Intent probe = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            probe.addCategory(Intent.CATEGORY_BROWSABLE);
            // The package that resolves a plain VIEW of this URL is taken as the default browser.
            ResolveInfo view = pm.resolveActivity(probe, 0);
            String defaultPkg = view != null && view.activityInfo != null
                ? view.activityInfo.packageName : null;

            Intent cts = new Intent("android.support.customtabs.action.CustomTabsService");
            List<ResolveInfo> services = pm.queryIntentServices(cts, 0);
            // null means no Custom Tabs provider is installed, and openCustomTab then sends an
            // unpinned intent.
            if (services == null || services.isEmpty()) return null;
            String chrome = null;
            String first = null;
            // Makes a single pass. It returns at once on a match with the default package, and
            // otherwise remembers the first provider and the specially named package. For example,
            // providers [x, default] return default, and [x, y] return x.
            for (ResolveInfo ri : services) {
                ServiceInfo si = ri.serviceInfo;
                if (si == null) continue;
                String pkg = si.packageName;
                if (pkg.equals(defaultPkg)) return pkg;
                if (first == null) first = pkg;
                if (pkg.equals("com.android.chrome")) chrome = pkg;
            }
            return chrome != null ? chrome : first;
        } catch (Throwable t) {
            return null;
        }
    }
}
