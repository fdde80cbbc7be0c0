/*
 * Applies the init config once the config request answers, falling back to the cached copy and
 * then to defaults when the request fails, and then marks the SDK initialized. After a config is
 * chosen, it schedules a refresh, posts an init event with a code and message to the main thread,
 * runs the queued tasks, resumes pending OAuth and rebuilds any open dialog. Only a response whose
 * request code equals the context's pending count is handled.
 */
package com.galvovel.sdk.internal;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/** Handles the init config response, falling back to the cached config. */
public final class ConfigCallback implements ResultCallback {
    public final SdkContext core;
    public final int requestCode;
    public final SessionStore cache;
    public final String cachedConfig;

    public ConfigCallback(SdkContext core, int requestCode, SessionStore cache, String cachedConfig) {
        this.core = core;
        this.requestCode = requestCode;
        this.cache = cache;
        this.cachedConfig = cachedConfig;
    }

    @Override
    public void onResult(ApiResponse r) {
        // A response whose requestCode differs from the current pendingCount is stale and is
        // dropped before any state is touched.
        if (requestCode != core.pendingCount) {
            return;
        }

        int code;
        String msg;
        if (r.isSuccess() && r.data != null) {
            core.serverConfig = SdkConfig.parse(r.data);
            // The raw response JSON is stored so that a later failed request has a config to fall
            // back to.
            cache.putValue("nova_config_cache", r.data.toString());
            code = 0;
            msg = "ok";
        } else {
            SdkConfig cached = null;
            // An empty cache string or JSON that fails to parse leaves cached null, so the code
            // falls through to defaults.
            if (cachedConfig.length() > 0) try {
                cached = SdkConfig.parse(new JSONObject(cachedConfig));
            } catch (JSONException ignored) {
            }
            if (cached != null) {
                core.serverConfig = cached; // fallback to cached config
                code = 0;
                msg = "ok (cached config)";
            } else {
                core.serverConfig = new SdkConfig(); // defaults
                // Failure keeps the server code, or uses 1002 when that code is 0; e.g. a failed
                // reply with code 0 and an empty message reports 1002 and "config unavailable".
                code = r.code != 0 ? r.code : 1002;
                msg = r.message.length() > 0 ? r.message : "config unavailable";
            }
        }

        String scheme = core.serverConfig.callbackScheme;
        Context app = ActivityTracker.getAppContext();
        if (!SdkContext.isBlank(scheme) && app != null && !BrowserLauncher.isSchemeHandled(app, scheme)) {
            Log.w("NovaSDK", "No activity handles " + scheme + "://oauth"
                    + " - check manifestPlaceholders novaScheme."
                    + " Social login will still work via polling.");
        }

        // Set before the pending tasks run, so any task that checks initialized finds it true.
        core.initialized = true;
        core.scheduleRefresh();
        JSONObject payload = SdkContext.buildJson("code", code, "msg", msg);
        MainThread.runOnMainThread(new EventNotifier(core, "init", payload));
        // The queue is copied and cleared before running, so a task that queues more work adds to
        // the fresh list instead of the one being iterated.
        ArrayList<Runnable> pending = new ArrayList<>(core.pendingTasks);
        core.pendingTasks.clear();
        for (Runnable c : pending) c.run();
        core.getOauth().resumePending();

        // Rebuild an open dialog with the loaded config.
        if (core.ui != null && core.ui.content != null) {
            // An open dialog is rebuilt from the loaded config; dismiss closes only its confirm (the
            // config-failure retry), so the card under it stays open.
            core.ui.buildLayout();
            core.ui.refresh();
            core.ui.dismiss();
        }
    }
}
