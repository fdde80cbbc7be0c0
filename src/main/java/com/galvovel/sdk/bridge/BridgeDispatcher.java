package com.galvovel.sdk.bridge;

import com.galvovel.sdk.NovaPayParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Thin normalization layer that lets cross-engine bindings (Unity / LayaAir / Cocos JS / WebView)
 * call the SDK by <b>method name + JSON args + JSON result</b>.
 *
 * <p>Wire contract:
 * <ul>
 *   <li>{@code dispatch(target, method, argsJson)} → {@code {"code":int,"msg":string,"data":any}}</li>
 *   <li>Push event → {@code {"event":name,"data":payload}} (see {@link BridgeDispatcher#eventJson}).
 *       The host forwards these via the bridge transport (JS eval / UnitySendMessage /
 *       webView.evaluateJavascript).</li>
 * </ul>
 * Result codes: 0 ok, 1003 bad input, 2001 not initialized, 2002 not logged in,
 * 2007 phone verify disabled.
 *
 * <p>This class holds no global state: it dispatches to a {@link Target} and is independent of the
 * real {@code NovaSDK}. {@link NovaBridge} wires it to the real SDK.
 */
public final class BridgeDispatcher {

    /** Abstraction over the real SDK that dispatch calls into. */
    public interface Target {
        /** Applies the config from args; returns false when appId or serverUrl is missing. */
        boolean init(JSONObject args);
        void login();
        void loginWith(String type);
        void switchAccount();
        void logout();
        void showAccountCenter();
        void setFloatButton(boolean visible);
        void pay(JSONObject args);
        void submitRole(JSONObject args);
        void logEvent(String name, JSONObject params);
        void refreshTicket();
        void setLanguage(String lang);
        /** Returns the current user JSON object, or null when not logged in. */
        JSONObject getUser();
        /** Returns the SDK info JSON object. */
        JSONObject getInfo();
        /** Delivers a deep-link URL; returns whether it was handled. */
        boolean handleOpenUrl(String url);
        /** Returns 0 on launch or one of the phone-verify error codes, mirrored to the unified result. */
        int showPhoneVerify();
        /** Records a dispatch issued while the SDK was uninitialized. */
        void notInited(String method, JSONObject args);
        boolean isInited();
    }

    private BridgeDispatcher() {}

    /** Method names this bridge implements. */
    public static final String[] METHODS = {
            "init", "login", "loginWith", "switchAccount", "logout", "showAccountCenter",
            "setFloatButton", "pay", "submitRole", "logEvent", "refreshTicket",
            "setLanguage", "getUser", "getInfo", "handleOpenUrl", "showPhoneVerify",
    };

    public static boolean isKnown(String method) {
        if (method == null) return false;
        for (String m : METHODS) if (m.equals(method)) return true;
        return false;
    }

    public static String result(int code, String msg, JSONObject data) {
        JSONObject o = new JSONObject();
        try {
            o.put("code", code);
            o.put("msg", msg);
            o.put("data", data == null ? JSONObject.NULL : data);
        } catch (JSONException ignored) {}
        return o.toString();
    }

    public static String eventJson(String event, JSONObject data) {
        JSONObject o = new JSONObject();
        try {
            o.put("event", event);
            o.put("data", data == null ? new JSONObject() : data);
        } catch (JSONException ignored) {}
        return o.toString();
    }

    private static String ok() { return result(0, "ok", null); }

    public static String dispatch(Target target, String method, String argsJson) {
        if (!isKnown(method)) return result(1003, "unknown method", null);

        JSONObject args;
        try {
            String raw = argsJson == null ? "" : argsJson.trim();
            args = raw.length() == 0 || raw.equals("null") ? new JSONObject() : new JSONObject(raw);
        } catch (JSONException e) {
            return result(1003, "invalid json", null);
        }

        // init / getInfo / setLanguage are allowed pre-init; everything else is reported to the target as not initialized.
        boolean preInitOk = "init".equals(method) || "getInfo".equals(method) || "setLanguage".equals(method);
        if (!preInitOk && !target.isInited()) {
            target.notInited(method, args);
            return result(2001, "not initialized", null);
        }

        try {
            return run(target, method, args);
        } catch (RuntimeException e) {
            return result(1003, "bad arguments: " + e.getMessage(), null);
        }
    }

    private static String run(Target t, String method, JSONObject a) {
        if ("init".equals(method)) {
            return t.init(a) ? ok() : result(1003, "appId and serverUrl are required", null);
        }
        if ("login".equals(method)) { t.login(); return ok(); }
        if ("loginWith".equals(method)) {
            String type = a.optString("type", "");
            t.loginWith(type);
            return type.length() == 0 ? result(1003, "type is required", null) : ok();
        }
        if ("switchAccount".equals(method)) { t.switchAccount(); return ok(); }
        if ("logout".equals(method)) { t.logout(); return ok(); }
        if ("showAccountCenter".equals(method)) { t.showAccountCenter(); return ok(); }
        if ("setFloatButton".equals(method)) { t.setFloatButton(a.optBoolean("visible", true)); return ok(); }
        if ("pay".equals(method)) {
            String missing = NovaPayParams.fromJson(a).missingField();
            t.pay(a);
            return missing == null ? ok() : result(1003, "missing " + missing, null);
        }
        if ("submitRole".equals(method)) { t.submitRole(a); return ok(); }
        if ("logEvent".equals(method)) {
            String name = a.optString("name", "");
            if (name.length() == 0) return result(1003, "name is required", null);
            JSONObject params = a.optJSONObject("params");
            t.logEvent(name, params == null ? new JSONObject() : params);
            return ok();
        }
        if ("refreshTicket".equals(method)) { t.refreshTicket(); return ok(); }
        if ("setLanguage".equals(method)) { t.setLanguage(a.optString("lang", "auto")); return ok(); }
        if ("getUser".equals(method)) return result(0, "ok", t.getUser());
        if ("getInfo".equals(method)) return result(0, "ok", t.getInfo());
        if ("handleOpenUrl".equals(method)) {
            String url = a.optString("url", "");
            if (url.length() == 0) return result(1003, "url is required", null);
            JSONObject o = new JSONObject();
            try { o.put("handled", t.handleOpenUrl(url)); } catch (JSONException ignored) {}
            return result(0, "ok", o);
        }
        if ("showPhoneVerify".equals(method)) {
            int code = t.showPhoneVerify();
            if (code == 0) return ok();
            String msg = code == 2002 ? "not logged in"
                    : code == 2007 ? "phone verify disabled" : "error";
            return result(code, msg, null);
        }
        return result(1003, "unknown method", null);
    }
}
