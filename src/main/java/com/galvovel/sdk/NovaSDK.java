package com.galvovel.sdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.galvovel.sdk.internal.ActivityTracker;
import com.galvovel.sdk.internal.ShowPhoneVerifyTask;
import com.galvovel.sdk.internal.ConfigFetchTask;
import com.galvovel.sdk.internal.DebugLog;
import com.galvovel.sdk.internal.DeleteStatusRefreshTask;
import com.galvovel.sdk.internal.EventNotifier;
import com.galvovel.sdk.internal.SwitchAccountTask;
import com.galvovel.sdk.internal.LocaleResolver;
import com.galvovel.sdk.internal.LogoutUserTask;
import com.galvovel.sdk.internal.MainThread;
import com.galvovel.sdk.internal.Strings;
import com.galvovel.sdk.internal.SessionResumeTask;
import com.galvovel.sdk.internal.ResumeTask;
import com.galvovel.sdk.internal.SdkContext;
import com.galvovel.sdk.internal.SessionStore;
import com.galvovel.sdk.internal.FloatVisibilityTask;
import com.galvovel.sdk.internal.SocialLoginTask;
import com.galvovel.sdk.internal.PayStartTask;
import com.galvovel.sdk.internal.StateRefreshTask;
import com.galvovel.sdk.internal.SubmitRoleTask;
import com.galvovel.sdk.internal.TestCompleteTask;
import com.galvovel.sdk.internal.TicketRequestTask;
import com.galvovel.sdk.internal.TrackEventTask;
import com.galvovel.sdk.internal.Validators;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Nova Android SDK entry point.
 */
public final class NovaSDK {

    /**
     * SDK version.
     */
    public static final String SDK_VERSION = "1.3.4";

    /**
     * Returns true when the SDK is initialised; otherwise reports the call of {@code api} as made before init.
     */
    public static boolean checkReady(String api, String callbackId) {
        // init sets inited last, after the config is in place. Calls that skip this gate also run
        // before init.
        SdkContext ctx = SdkContext.INSTANCE;
        if (ctx.inited) {
            return true;
        }
        ctx.onNotInited(api, callbackId);
        return false;
    }

    /**
     * Returns device/SDK info synchronously. A device id is generated and stored on first use.
     *
     * @return An info JSON object
     */
    public static JSONObject getInfo() {
        SdkContext ctx = SdkContext.INSTANCE;
        String deviceId = "";
        SessionStore s = ctx.getStorage();
        if (s != null) {
            // Locking the storage keeps two first-time callers from generating and storing two
            // different ids.
            synchronized (s) {
                deviceId = s.getValue("nova_device_id");
                // An empty stored value counts as missing, so a new id is generated. When there is
                // no storage, deviceId stays "" and nothing is stored.
                if (deviceId.length() == 0) {
                    deviceId = UUID.randomUUID().toString();
                    s.putValue("nova_device_id", deviceId);
                }
            }
        }
        // partnerId is reported only after init, and a null config value becomes "".
        return SdkContext.buildJson(
                "sdkVersion", SDK_VERSION,
                "platform", "android",
                "deviceId", deviceId,
                "language", Strings.language,
                "appId", ctx.config.appId,
                "inited", ctx.inited,
                "partnerId", ctx.inited
                        ? (ctx.config.partnerId == null ? "" : ctx.config.partnerId) : "");
    }

    /**
     * Current user, or null when the SDK is not initialised or no user is logged in.
     */
    public static NovaUser getUser() {
        // Before init this returns null even when a user object is held.
        return SdkContext.INSTANCE.inited ? SdkContext.INSTANCE.currentUser : null;
    }

    /**
     * Passes a redirect URL into the SDK.
     *
     * @return true = consumed by the SDK
     */
    public static boolean handleOpenUrl(String urlOrDeepLink) {
        return SdkContext.INSTANCE.handleOauthRedirect(urlOrDeepLink);
    }

    /**
     * Call from Activity.onNewIntent; forwards the Intent's data URI to {@link #handleOpenUrl(String)} handling.
     *
     * @return true = consumed; false = no data URI or not consumed
     */
    public static boolean onNewIntent(Intent intent) {
        SdkContext ctx = SdkContext.INSTANCE;
        // With no Intent or no data URI there is nothing to hand on, so this returns false.
        if (intent == null || intent.getData() == null) {
            return false;
        }
        return ctx.handleOauthRedirect(intent.getData().toString());
    }

    /**
     * Initialises Nova.
     *
     * <p>Requires a config with appId and serverUrl and an available Context; otherwise an "init" event with code 1003
     * is emitted and the running config is left unchanged.</p>
     *
     * @param activity Current activity (may be null)
     * @param config   NovaConfig
     * @param listener Global listener
     */
    public static void init(Activity activity, NovaConfig config, NovaListener listener) {
        SdkContext ctx = SdkContext.INSTANCE;
        if (activity != null) {
            // The Activity is attached before the checks so that getAppContext can come from it.
            ActivityTracker.init(activity);
        }
        if (listener != null) {
            // The listener is stored even when init then fails, so it still receives the "init"
            // error event.
            ctx.listener = listener;
        }

        // Stays 1003 unless the config is valid and a Context is available.
        int initErrCode = 1003;
        if (config != null && !SdkContext.isBlank(config.appId) && !SdkContext.isBlank(config.serverUrl)) {
            if (ActivityTracker.getAppContext() == null) {
                Log.w("NovaSDK", "init: no Context (NovaInitProvider removed and no Activity passed)");
            } else {
                // Work on an independent copy so later changes to config do not affect the SDK.
                NovaConfig c = config.copy();
                // serverUrl: trim whitespace + remove trailing '/'.
                String su = c.serverUrl == null ? "" : c.serverUrl.trim();
                while (su.endsWith("/")) {
                    su = su.substring(0, su.length() - 1);
                }
                c.serverUrl = su;
                // partnerId: an invalid partnerId is dropped with a warning.
                String rawPid = c.partnerId;
                String pid;
                if (rawPid == null) {
                    pid = "";
                } else {
                    pid = rawPid.trim();
                    // A partnerId that fails Validators.namePattern becomes "" instead of failing
                    // init.
                    if (pid.length() > 0 && !Validators.namePattern.matcher(pid).matches()) {
                        pid = "";
                    }
                }
                // Warns only when non-blank input was rejected; an absent or blank partnerId is
                // dropped silently.
                if (rawPid != null && rawPid.trim().length() > 0 && pid.length() == 0) {
                    Log.w("NovaSDK", "invalid partnerId \"" + rawPid + "\" -> ignored");
                }
                c.partnerId = pid;
                // A language set via setLanguage overrides a blank/"auto" config language.
                if (SdkContext.isBlank(c.language) || "auto".equalsIgnoreCase(c.language)) {
                    // So a language set before init wins over a blank or "auto" config value.
                    if (ctx.language != null) {
                        c.language = ctx.language;
                    }
                }
                // config, baseUrl, logging and language are published under the lock before
                // inited. A later valid init replaces the running config.
                synchronized (ctx) {
                    ctx.config = c;
                    ctx.baseUrl = c.serverUrl;
                    if (listener != null) {
                        ctx.listener = listener;
                    }
                    DebugLog.enabled = c.debug;
                    Strings.language = LocaleResolver.resolveLanguage(c.language, Locale.getDefault().getLanguage());
                    // Marked initialised last, after the config is complete.
                    ctx.inited = true;
                    initErrCode = 0;
                }
            }
        }
        if (initErrCode != 0) {
            // On failure ctx.config is left unchanged, and inited keeps its value from any
            // earlier successful init.
            Object[] pairs = {"code", initErrCode, "msg", "invalid config: appId/serverUrl required (or no Context)"};
            JSONObject err = new JSONObject();
            // k + 1 < length takes only complete key/value pairs, so an odd trailing key would be
            // skipped.
            for (int k = 0; k + 1 < pairs.length; k += 2) {
                try {
                    err.put((String) pairs[k], pairs[k + 1]);
                } catch (JSONException e) {
                    break;
                }
            }
            // The error goes through the listener as an "init" event on the main thread. Returning
            // here means ConfigFetchTask never starts.
            MainThread.runOnMainThread(new EventNotifier(ctx, "init", err));
            return;
        }

        MainThread.runOnMainThread(new ConfigFetchTask(ctx, activity));
    }

    /**
     * Starts the purchase flow.
     */
    public static void pay(NovaPayParams params) {
        if (!checkReady("pay", null)) return;
        // The work is posted to the main thread; pay returns before the purchase flow starts.
        MainThread.runOnMainThread(new PayStartTask(SdkContext.INSTANCE, params));
    }

    /**
     * Submits role info.
     *
     * @param role Role info ({@link NovaRoleInfo})
     */
    public static void submitRole(NovaRoleInfo role) {
        if (!checkReady("submitRole", null)) return;
        MainThread.runOnMainThread(new SubmitRoleTask(role));
    }

    /**
     * Switches account.
     */
    public static void switchAccount() {
        if (!checkReady("switchAccount", null)) return;
        MainThread.runOnMainThread(new SwitchAccountTask(SdkContext.INSTANCE));
    }

    /**
     * Logs out.
     */
    public static void logout() {
        if (!checkReady("logout", null)) return;
        MainThread.runOnMainThread(new LogoutUserTask());
    }

    /**
     * Opens the account center.
     */
    public static void showAccountCenter() {
        if (!checkReady("showAccountCenter", null)) return;
        MainThread.runOnMainThread(new DeleteStatusRefreshTask(SdkContext.INSTANCE));
    }

    /**
     * Shows the phone-verification dialog.
     *
     * @return 0 (shown) / 2001 not initialised / 2002 no user / 2007 phone verification turned off
     */
    public static int showPhoneVerify() {
        if (!checkReady("showPhoneVerify", null)) return 2001;
        SdkContext ctx = SdkContext.INSTANCE;
        int err = 0;
        // pendingUser counts when no current user is set. The user check runs first, so 2002 wins
        // over 2007.
        if ((ctx.currentUser == null ? ctx.pendingUser : ctx.currentUser) == null) {
            err = 2002;
        } else if ("off".equals(ctx.serverConfig.phoneVerifyMode)) {
            // Only the exact value "off" disables verification; any other mode lets the dialog
            // run.
            err = 2007;
        }
        if (err == 0) {
            MainThread.runOnMainThread(new ShowPhoneVerifyTask(ctx));
        }
        return err;
    }

    /**
     * Refreshes the current ticket.
     */
    public static void refreshTicket() {
        if (!checkReady("refreshTicket", null)) return;
        MainThread.runOnMainThread(new TicketRequestTask());
    }

    /**
     * Shows/hides the float button.
     */
    public static void setFloatButtonVisible(boolean visible) {
        if (!checkReady("setFloatButton", null)) return;
        MainThread.runOnMainThread(new FloatVisibilityTask(visible));
    }

    /**
     * Switches language at runtime. "auto"/null = follow system.
     */
    public static void setLanguage(String lang) {
        SdkContext ctx = SdkContext.INSTANCE;
        // Storing null for "auto" or null lets a later init follow its own config or the system
        // language.
        ctx.language = (lang == null || "auto".equalsIgnoreCase(lang)) ? null : lang;
        // The config is copied and swapped, not edited in place, so a holder of the old reference
        // never sees it change.
        NovaConfig c = ctx.config.copy();
        c.language = lang == null ? "auto" : lang;
        ctx.config = c;
        Strings.language = LocaleResolver.resolveLanguage(c.language, Locale.getDefault().getLanguage());
        MainThread.runOnMainThread(new StateRefreshTask(ctx));
    }

    /**
     * Starts login.
     */
    public static void login() {
        if (!checkReady("login", null)) return;
        MainThread.runOnMainThread(new SessionResumeTask(SdkContext.INSTANCE));
    }

    /**
     * Logs in with the given token.
     */
    public static void loginWith(String accessToken) {
        if (!checkReady("loginWith", accessToken)) return;
        MainThread.runOnMainThread(new SocialLoginTask(SdkContext.INSTANCE, accessToken));
    }

    /**
     * Logs a custom event.
     */
    public static void logEvent(String eventName, JSONObject params) {
        if (!checkReady("logEvent", null)) return;
        MainThread.runOnMainThread(new TrackEventTask(eventName, params));
    }

    /**
     * Map variant of {@link #logEvent(String, JSONObject)}.
     */
    public static void logEvent(String eventName, Map<String, ?> params) {
        // A null map gives an empty params object, and an entry that put rejects is dropped while
        // the rest are kept.
        JSONObject o = new JSONObject();
        if (params != null) {
            for (Map.Entry<String, ?> e : params.entrySet()) {
                try {
                    o.put(e.getKey(), e.getValue());
                } catch (JSONException ignore) {
                }
            }
        }
        logEvent(eventName, o);
    }

    /**
     * Completes an order (debugging).
     *
     * @param orderId Order id
     */
    public static void debugCompleteOrder(String orderId) {
        if (!checkReady("debugCompleteOrder", null)) return;
        MainThread.runOnMainThread(new TestCompleteTask(orderId));
    }

    // ----------------------------------------------------------- lifecycle (call from host Activity)

    /**
     * Activity.onResume forwarding.
     */
    public static void onResume() {
        // Not gated by checkReady, so it can be forwarded before init.
        MainThread.runOnMainThread(new ResumeTask());
    }
}
