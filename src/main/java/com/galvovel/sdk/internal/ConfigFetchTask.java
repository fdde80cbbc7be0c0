/*
 * Records the current activity, makes sure a persistent device id exists, then posts a request to
 * `app/config` in the background. Before the request, `pendingCount` is bumped and `initialized`
 * is cleared. The new count, the store and the cached config JSON are handed to ConfigCallback,
 * which receives the response.
 */
package com.galvovel.sdk.internal;

import android.app.Activity;

import java.util.LinkedHashMap;
import java.util.UUID;

// Ensures a device id exists, then fetches app/config in the background.
public final class ConfigFetchTask implements Runnable {
    public final SdkContext sdk;
    public final Activity activity;

    public ConfigFetchTask(SdkContext sdk, Activity activity) {
        this.sdk = sdk;
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity != null) ActivityTracker.instance.setCurrentActivity(activity);
        SessionStore store = sdk.getStorage();
        // Locking the store keeps concurrent runs from each creating and writing a different
        // device id.
        synchronized (store) {
            if (store.getValue("nova_device_id").length() == 0) {
                store.putValue("nova_device_id", UUID.randomUUID().toString());
            }
        }
        // The incremented count is captured as this request's generation and passed to the
        // callback.
        int cfgGeneration = ++sdk.pendingCount;
        sdk.initialized = false;
        String cachedJson = store.getValue("nova_config_cache");
        LinkedHashMap<String, String> fields = sdk.baseParams();
        String url = sdk.baseUrl + "/index.php?r=app/config";
        HttpClient.executor
                .execute(new PostRequestTask(url, fields, 8000, new ConfigCallback(sdk, cfgGeneration, store, cachedJson)));
    }
}
