/*
 * Routes string-named bridge calls into the SDK and fans SDK events out to host-side sinks. `call`
 * passes each request to BridgeDispatcher with the REAL adapter, which turns JSON args into SDK
 * calls and SDK results back into JSON. Events take the opposite path: the first `addSink`
 * installs the TAP listener into `SdkContext.listeners`, and TAP wraps each event with `eventJson`
 * and hands it to every registered sink. `SINKS` and `tapInstalled` are the static state shared by
 * these paths.
 */
package com.galvovel.sdk.bridge;

import android.util.Log;

import com.galvovel.sdk.NovaConfig;
import com.galvovel.sdk.NovaPayParams;
import com.galvovel.sdk.NovaRoleInfo;
import com.galvovel.sdk.NovaSDK;
import com.galvovel.sdk.NovaUser;
import com.galvovel.sdk.internal.EventListener;
import com.galvovel.sdk.internal.SdkContext;

import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public final class NovaBridge {
    public interface EventSink { void onEvent(String json); }
    /**
     * Copy-on-write, so TAP iterates a snapshot; a sink may call `removeSink` on itself during
     * delivery without disturbing the loop.
     */
    private static final CopyOnWriteArrayList<EventSink> SINKS = new CopyOnWriteArrayList<>();
    /**
     * Volatile so the unlocked first check in `addSink` sees an install made by another thread.
     */
    private static volatile boolean tapInstalled;

    private NovaBridge() {}

    // Adapter that forwards every bridge method to NovaSDK.
    static final BridgeDispatcher.Target REAL = new BridgeDispatcher.Target() {
        @Override public boolean init(JSONObject a) {
            // `NovaSDK.init` runs even when appId or serverUrl is empty; the returned boolean only
            // decides whether dispatch answers 0 or 1003.
            NovaConfig cfg = NovaConfig.fromJson(a);
            NovaSDK.init(null, cfg, null);
            return cfg.appId.length() > 0 && cfg.serverUrl.length() > 0;
        }
        @Override public boolean isInited() { return SdkContext.INSTANCE.inited; }
        @Override public void notInited(String method, JSONObject a) {
            // Only the `type` argument is forwarded, as an empty string when absent, so a
            // `loginWith` attempt can be told apart from other early calls.
            SdkContext.INSTANCE.onNotInited(method, a != null ? a.optString("type", "") : "");
        }
        @Override public void login() { NovaSDK.login(); }
        @Override public void loginWith(String t) { NovaSDK.loginWith(t); }
        @Override public void switchAccount() { NovaSDK.switchAccount(); }
        @Override public void logout() { NovaSDK.logout(); }
        @Override public void showAccountCenter() { NovaSDK.showAccountCenter(); }
        @Override public void setFloatButton(boolean v) { NovaSDK.setFloatButtonVisible(v); }
        @Override public void pay(JSONObject a) {
            NovaPayParams p = NovaPayParams.fromJson(a);
            NovaSDK.pay(p);
        }
        @Override public void submitRole(JSONObject a) { NovaSDK.submitRole(NovaRoleInfo.fromJson(a)); }
        @Override public void logEvent(String n, JSONObject p) { NovaSDK.logEvent(n, p); }
        @Override public void refreshTicket() { NovaSDK.refreshTicket(); }
        @Override public void setLanguage(String lang) { NovaSDK.setLanguage(lang); }
        @Override public JSONObject getUser() {
            NovaUser u = NovaSDK.getUser();
            // A null here becomes JSON null in the `data` field of the result.
            return u == null ? null : u.toJson();
        }
        @Override public JSONObject getInfo() { return NovaSDK.getInfo(); }
        @Override public boolean handleOpenUrl(String url) { return NovaSDK.handleOpenUrl(url); }
        @Override public int showPhoneVerify() { return NovaSDK.showPhoneVerify(); }
    };

    public static void addSink(EventSink sink) {
        if (sink == null) return;
        // Double-checked install: the `contains` test also keeps TAP from being added twice if it
        // is already in the listener list.
        if (!tapInstalled) {
            synchronized (NovaBridge.class) {
                if (!tapInstalled) {
                    if (!SdkContext.listeners.contains(TAP)) SdkContext.listeners.add(TAP);
                    tapInstalled = true;
                }
            }
        }
        // Adding the same sink again is a no-op, so each sink gets each event once.
        if (!SINKS.contains(sink)) SINKS.add(sink);
    }

    public static void removeSink(EventSink sink) { SINKS.remove(sink); }

    public static String call(String method, String argsJson) {
        // Any Throwable that escapes dispatch, including errors from `isInited` or `notInited`, is
        // logged and answered with code 1002 instead of crashing the host bridge.
        try {
            return BridgeDispatcher.dispatch(REAL, method, argsJson);
        } catch (Throwable t) {
            Log.e("NovaSDK", "bridge call " + method + " failed", t);
            return BridgeDispatcher.result(1002, "internal error", null);
        }
    }

    // Forwards SDK events to every registered sink as event JSON.
    private static final EventListener TAP = new EventListener() {
        @Override public void onEvent(String name, JSONObject payload) {
            String json = BridgeDispatcher.eventJson(name, payload);
            // Each sink is isolated: one that throws is logged and the remaining sinks still
            // receive the event.
            for (EventSink s : SINKS) {
                try {
                    s.onEvent(json);
                } catch (Throwable t) {
                    Log.e("NovaSDK", "bridge sink threw", t);
                }
            }
        }
    };
}
