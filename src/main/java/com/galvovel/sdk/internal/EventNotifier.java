/*
 * Delivers one SDK event and its JSON payload: first it logs a masked copy when debug logging is
 * on, then it passes the event to the main listener and to each registered event listener. Each
 * listener call is wrapped, so if one throws the error is logged and the rest still receive the
 * event.
 */
package com.galvovel.sdk.internal;

import android.util.Log;

import com.galvovel.sdk.NovaListener;

import org.json.JSONObject;

public final class EventNotifier implements Runnable {

    public final SdkContext core;
    public final String event;
    public final JSONObject payload;

    public EventNotifier(SdkContext core, String event, JSONObject payload) {
        this.core = core;
        this.event = event;
        this.payload = payload;
    }

    @Override
    public void run() {
        // Release-safe sink: token strings never reach logcat.
        String dump = String.valueOf(payload)
                .replaceAll("\"(token|ticket)\":\"[^\"]*\"", "\"$1\":\"***\"");
        // Only string values of token and ticket keys are masked; e.g. {"token":"abc"} logs as
        // {"token":"***"}, while the listeners still receive the unmasked payload.
        if (DebugLog.enabled) {
            Log.d("NovaSDK", "event " + event + " " + dump);
        }
        NovaListener lst = core.listener;
        if (lst != null) {
            try {
                SdkContext.dispatchEvent(lst, event, payload);
            } catch (Throwable t) {
                // Release-safe: raw exception goes to logcat only, never reaches UI.
                Log.e("NovaSDK", "listener threw on " + event, t);
            }
        }
        for (EventListener ev : SdkContext.listeners) {
            try {
                ev.onEvent(event, payload);
            } catch (Throwable t) {
                Log.e("NovaSDK", "event tap threw", t);
            }
        }
    }
}
