/*
 * Acts as the SDK's shared controller, holding the configuration, the signed-in and pending users,
 * the auth dialog, storage, the OAuth poller and the payment manager, and turning server replies
 * into dialog updates and listener events. Server calls go through request(), which adds common
 * parameters (app id, platform, a persistent device id, language, partner id) and posts to baseUrl
 * on HttpClient's executor. A successful login runs through onLoginSuccess, which may park the
 * user in pendingUser until the phone is verified; onPhoneVerified, or error 2007 in
 * handleApiError, then promotes that user to currentUser, notifies listeners, schedules the
 * play-time reminder and restores purchases. Logout, account deletion and bans share one teardown:
 * clear both users, remove the saved session, cancel expiryTask and reset sessionTimer. Events are
 * queued on the main thread as EventNotifier runnables, and dispatchEvent maps an event name and
 * JSON payload onto NovaListener callbacks.
 */
package com.galvovel.sdk.internal;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.galvovel.sdk.NovaConfig;
import com.galvovel.sdk.NovaListener;
import com.galvovel.sdk.NovaPayParams;
import com.galvovel.sdk.NovaPayResult;
import com.galvovel.sdk.NovaPhoneVerifyListener;
import com.galvovel.sdk.NovaUser;

import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared through INSTANCE; the constructor links each new instance into ActivityTracker as its
 * controller, so creating a second one would move that link.
 */
public final class SdkContext {
    public static final SdkContext INSTANCE = new SdkContext();

    /**
     * A copy-on-write list, so it can be iterated while listeners are added or removed on other
     * threads.
     */
    public static final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<EventListener>();
    public volatile NovaConfig config = new NovaConfig();
    public volatile String baseUrl = "";
    public NovaListener listener;
    /**
     * The login paths below set one of currentUser and pendingUser and clear the other;
     * pendingUser holds a user who is logged in but still owes phone verification.
     */
    public volatile NovaUser currentUser;
    public volatile NovaUser pendingUser;
    public volatile SdkConfig serverConfig = new SdkConfig();
    public AuthDialog ui;
    public SessionStore storage;
    public OAuthPoller oauth;
    public PayManager payManager;
    /**
     * request() and baseParams() send partner_id only while this is true.
     */
    public volatile boolean inited;
    /**
     * While false, runWhenReady queues work in pendingTasks instead of running it.
     */
    public boolean initialized;
    /**
     * Set by loginAsGuest, which refuses a second guest login while it is true.
     */
    public boolean loggingIn;
    /**
     * Set when an OTP send or verify starts; verifyPhoneOtp and skipPhoneVerify do nothing while
     * it is true.
     */
    public boolean requestInFlight;
    public final ArrayList pendingTasks = new ArrayList();
    public long lastLoginTime;
    /**
     * Empty means no OTP target is known, and verifyPhoneOtp sends the user back to the phone step
     * instead of verifying.
     */
    public String phoneNumber = "";
    /**
     * Wall-clock milliseconds of the last onActivityResumed call, used for its 300 ms debounce.
     */
    public long lastResumeTime;
    public int pendingCount;
    public boolean resumed;
    public volatile String language;
    public volatile long deleteAt;
    /**
     * Holds banked foreground milliseconds (accumulated), the elapsedRealtime start of the running
     * segment or -1 (segmentStart), and how many reminders have fired (remindersShown).
     */
    public final TimerState sessionTimer;
    /**
     * Posted on the main handler by scheduleRefresh and removed again on every reschedule, logout,
     * deletion and ban.
     */
    public final PlayTimeTask expiryTask;

    public SdkContext() {
        this.sessionTimer = new TimerState();
        this.expiryTask = new PlayTimeTask(this);
        ActivityTracker.instance.controller = this;
    }

    /**
     * Fatal codes are left to other handlers. Every other code ends by showing a status line in
     * the dialog, except 2007, which returns early after finishing any parked login.
     */
    public static void handleApiError(final SdkContext controller, ApiResponse resp) {
        if (ErrorCodes.isFatalErrorCode(resp.code)) {
            return;
        }
        // Code 2007 turns phone verification off locally. If a user was waiting on it, the parked
        // login is completed: that user becomes currentUser, listeners are told, the reminder is
        // scheduled and purchases are restored.
        if (resp.code == 2007) {
            controller.serverConfig.phoneVerifyMode = "off";
            NovaUser novaUser = controller.pendingUser;
            controller.phoneNumber = "";
            controller.getUi().setActive(true);
            if (novaUser != null) {
                controller.pendingUser = null;
                controller.currentUser = novaUser;
                controller.getUi().refresh();
                controller.notifyLogin(novaUser, false);
                controller.scheduleRefresh();
                if (controller.payManager == null) {
                    controller.payManager = new PayManager(controller);
                }
                controller.payManager.restorePurchases();
            }
            return;
        }
        JSONObject data = resp.data;
        NamedArgs named = null;
        // Only the OTP codes get a localized message built here; any code left with named == null
        // falls through to toErrorMessage.
        if (resp.code != 1004) {
            switch (resp.code) {
                case 2012:
                    named = new NamedArgs("msg_phone_invalid");
                    break;
                case 2013:
                    named = new NamedArgs("msg_phone_limit");
                    break;
                case 2014:
                    named = new NamedArgs("msg_otp_send_fail");
                    break;
                case 2015:
                    named = new NamedArgs("msg_otp_expired");
                    break;
                case 2016: {
                    // With left = 2 the message is msg_otp_wrong with left "2". A missing "left"
                    // gives -1, no NamedArgs, and toErrorMessage(2016, …), which prefers the
                    // server's text.
                    int left = data != null ? data.optInt("left", -1) : -1;
                    if (left >= 0) {
                        named = new NamedArgs("msg_otp_wrong", "left", String.valueOf(left));
                    }
                    break;
                }
                default:
                    named = null;
                    break;
            }
        } else {
            // Code 1004 is the resend rate limit. retry_after 30 gives msg_otp_too_fast with s
            // "30"; a value of 0 or a missing value falls back to the local msg_too_many.
            int waitSeconds = data != null ? data.optInt("retry_after", 0) : 0;
            if (waitSeconds > 0) {
                named = new NamedArgs("msg_otp_too_fast", "s", String.valueOf(waitSeconds));
            }
        }
        String message = named != null ? Strings.format(named.name, named.values) : toErrorMessage(resp.code, resp.message);
        int otpWaitSeconds = resp.code == 1004 && resp.data != null ? resp.data.optInt("retry_after", 0) : 0;
        if (otpWaitSeconds > 0) {
            AuthDialog ui = controller.getUi();
            // resendAt is on the elapsedRealtime clock, so wall-clock changes do not shift it;
            // retry_after 30 gives now + 30,000 ms.
            long endTime = SystemClock.elapsedRealtime() + (((long) (otpWaitSeconds < 0 ? 0 : otpWaitSeconds)) * 1000L);
            ui.resendAt = endTime;
            // A countdown already on screen (step 6) is restarted so it picks up the new end
            // time.
            if (ui.step == 6) {
                MainThread.getMainHandler().removeCallbacks(ui.resendTicker);
                ui.startCountdown();
            }
        }
        // An expired or wrong code is dropped from the stored form fields and cleared from the
        // input, so the user types a fresh one.
        if (resp.code == 2015 || resp.code == 2016) {
            AuthDialog ui2 = controller.getUi();
            ui2.fields.remove("otp_code");
            if (ui2.otpInput != null) {
                ui2.otpInput.editText.setText("");
            }
        }
        controller.getUi().showStatus(message);
    }

    /**
     * Created lazily once an application context is available. Until then it returns null, and
     * request() and baseParams() fall back to an empty device id.
     */
    public SessionStore getStorage() {
        if (this.storage == null) {
            Context context = ActivityTracker.getAppContext();
            if (context != null) {
                this.storage = new SessionStore(context);
            }
        }
        return this.storage;
    }

    /**
     * Runs the task on the calling thread once initialized is true; before that, the task is only
     * appended to pendingTasks.
     */
    public void runWhenReady(Runnable task) {
        if (this.initialized) {
            task.run();
        } else {
            this.pendingTasks.add(task);
        }
    }

    /**
     * Reports code 2001 through the channel the caller would expect: a loginFail event for login
     * calls, a failed pay event for pay, and a ticket event with an empty ticket for
     * refreshTicket. Any other method only gets the log warning.
     */
    public void onNotInited(String method, String arg) {
        String msg = Strings.translate("not_inited");
        if ("login".equals(method) || "loginWith".equals(method)) {
            notifyLoginFail(2001, msg, arg == null ? "" : arg);
        } else if ("pay".equals(method)) {
            // The status is "fail", so trackPayment sends the pay event but logs no purchase.
            NovaPayResult fail = new NovaPayResult(2001, "fail", "", "", "", msg);
            trackPayment(fail, null);
        } else if ("refreshTicket".equals(method)) {
            JSONObject payload = buildJson("code", 2001, "msg", msg, "ticket", "", "ticketExp", 0);
            MainThread.runOnMainThread(new EventNotifier(this, "ticket", payload));
        }
        Log.w("NovaSDK", method + " called before init");
    }

    /**
     * Entries are added in order and later puts overwrite earlier ones, so caller params can
     * replace the common keys and uid/token from the user replace both. A logout passes a null
     * callback.
     */
    public void request(String path, Map params, NovaUser user, ResultCallback callback) {
        LinkedHashMap map = new LinkedHashMap();
        map.put("app_id", this.config.appId);
        map.put("platform", "android");
        SessionStore store = getStorage();
        String deviceId;
        if (store == null) {
            deviceId = "";
        } else {
            // The device id is generated once and persisted under nova_device_id. Locking on the
            // store keeps two concurrent first requests from each creating and saving a different
            // id.
            synchronized (store) {
                deviceId = store.getValue("nova_device_id");
                if (deviceId.length() == 0) {
                    deviceId = UUID.randomUUID().toString();
                    store.putValue("nova_device_id", deviceId);
                }
            }
        }
        map.put("device_id", deviceId);
        map.put("sdk_ver", "1.3.4");
        map.put("lang", Strings.language);
        map.put("partner_id", this.inited && this.config.partnerId != null ? this.config.partnerId : "");
        if (params != null) {
            map.putAll(params);
        }
        if (user != null) {
            map.put("uid", user.getUid());
            map.put("token", user.getToken());
        }
        // Path "account/guest" posts to baseUrl + "/index.php?r=account/guest"; the reply goes to
        // SessionResponseHandler together with the user and path.
        HttpClient.executor.execute(new PostRequestTask(this.baseUrl + "/index.php?r=" + path, map, 15000, new SessionResponseHandler(this, user, path, callback)));
    }

    /**
     * Builds the same common parameters as request() without sending anything, reading or creating
     * the same persisted device id. The two bodies must stay in step so both paths send identical
     * values.
     */
    public LinkedHashMap baseParams() {
        LinkedHashMap map = new LinkedHashMap();
        map.put("app_id", this.config.appId);
        map.put("platform", "android");
        SessionStore store = getStorage();
        String deviceId;
        if (store == null) {
            deviceId = "";
        } else {
            synchronized (store) {
                deviceId = store.getValue("nova_device_id");
                if (deviceId.length() == 0) {
                    deviceId = UUID.randomUUID().toString();
                    store.putValue("nova_device_id", deviceId);
                }
            }
        }
        map.put("device_id", deviceId);
        map.put("sdk_ver", "1.3.4");
        map.put("lang", Strings.language);
        map.put("partner_id", this.inited && this.config.partnerId != null ? this.config.partnerId : "");
        return map;
    }

    /**
     * When auth is needed and nobody is logged in, the callback gets 2002 immediately and no
     * request is made. When auth is not needed, uid and token are left out even if a user is
     * logged in.
     */
    public void requestWithAuth(String path, LinkedHashMap params, boolean needsAuth, ResultCallback callback) {
        NovaUser user = this.currentUser;
        if (needsAuth && user == null) {
            callback.onResult(new ApiResponse(2002, "not logged in", null));
        } else {
            request(path, params, needsAuth ? user : null, callback);
        }
    }

    /**
     * Every resume reattaches the dialog and recomputes the play-time reminder. Restarting the
     * polls is debounced on wall-clock time, so two resumes 100 ms apart restart them only once.
     */
    public void onActivityResumed(Activity activity) {
        long now = System.currentTimeMillis();
        // A resume within 300 ms of the previous one does not restart polling.
        boolean skipResumeWork = now - this.lastResumeTime < 300;
        this.lastResumeTime = now;
        if (this.ui != null) {
            this.ui.attach(activity);
        }
        scheduleRefresh();
        if (!skipResumeWork) {
            // Social login polling restarts only if the browser was opened while the app was not
            // in the foreground (resumedFromStore) and no poll is running. The counter is reset
            // and any queued poll removed first, so it starts a fresh round.
            if (this.oauth != null && this.oauth.state != null && this.oauth.resumedFromStore && !this.oauth.active) {
                SdkContext ctx = this.oauth.host;
                if (ctx.getUi().isShowing()) {
                    ctx.getUi().showStatus(Strings.translate("social_waiting"));
                }
                OAuthPoller oauth = this.oauth;
                oauth.active = true;
                oauth.attempts = 0;
                MainThread.getMainHandler().removeCallbacks(oauth.pollTask);
                oauth.poll();
            }
            // A web-channel payment still locked but no longer polling has its order polling
            // restarted from count 0.
            if (this.payManager != null && this.payManager.current != null && "web".equals(this.payManager.current.channel) && this.payManager.locked && !this.payManager.polling) {
                this.payManager.polling = true;
                this.payManager.pollCount = 0;
                this.payManager.pollWebOrder();
            }
        }
    }

    /**
     * The pay event is always sent. A purchase analytics event is built only on "success" and
     * logged only when autoTrack is on.
     */
    public void trackPayment(NovaPayResult result, NovaPayParams params) {
        JSONObject data = result.toJson();
        MainThread.runOnMainThread(new EventNotifier(this, "pay", data));

        if ("success".equals(result.status)) {
            String transactionId = result.orderId;
            String itemId = result.productId;
            Double amountValue = null;
            String value = params == null ? null : params.amount;
            String currency = params == null ? null : params.currency;
            JSONObject event = new JSONObject();
            try {
                event.put("transaction_id", transactionId == null ? "" : transactionId);
                event.put("item_id", itemId == null ? "" : itemId);
                if (value != null) {
                    // The amount is attached only if the trimmed text matches amountPattern and
                    // parses to a finite double; otherwise "value" is left out. Currency is
                    // trimmed and left out when blank.
                    String trimmed = value.trim();
                    if (EventParams.amountPattern.matcher(trimmed).matches()) {
                        try {
                            double parsed = Double.parseDouble(trimmed);
                            if (!Double.isNaN(parsed) && !Double.isInfinite(parsed)) {
                                amountValue = parsed;
                            }
                        } catch (NumberFormatException ignored) {
                        }
                    }
                }
                if (amountValue != null) {
                    event.put("value", amountValue.doubleValue());
                }
                if (currency != null && currency.trim().length() > 0) {
                    event.put("currency", currency.trim());
                }
            } catch (JSONException ignored) {
            }
            if (this.config.autoTrack) {
                FirebaseBridge.logEvent("purchase", event);
            }
        }
    }

    public void notifyLoginFail(int code, String msg, String loginType) {
        // Null message or type becomes "", so listeners always get strings.
        JSONObject data = buildJson("code", code, "msg", msg == null ? "" : msg, "type", loginType == null ? "" : loginType);
        MainThread.runOnMainThread(new EventNotifier(this, "loginFail", data));
    }

    /**
     * A "login" analytics event is always logged. "sign_up" is logged before it only when
     * user.isNew() is true and the isNew argument is false, and every call in this class passes
     * false.
     */
    public void notifyLogin(NovaUser user, boolean isNew) {
        JSONObject data = buildJson("code", 0, "user", user.toJson());
        MainThread.runOnMainThread(new EventNotifier(this, "login", data));
        boolean isFirstLogin = user.isNew() && !isNew;
        ArrayList events = new ArrayList();
        if (isFirstLogin) {
            events.add("sign_up");
        }
        events.add("login");
        for (int i = 0; i < events.size(); i++) {
            String eventName = (String) events.get(i);
            String method = user.getLoginType();
            JSONObject event = new JSONObject();
            try {
                if (method == null) {
                    method = "";
                }
                event.put("method", method);
            } catch (JSONException ignored) {
            }
            if (this.config.autoTrack) {
                FirebaseBridge.logEvent(eventName, event);
            }
        }
    }

    /**
     * With no current user, the saved session decides whether there was a login. For example, an
     * empty saved session means no server call and no logout event, but the local reset below
     * still runs.
     */
    public void logout(String reason) {
        NovaUser user = this.currentUser;
        String saved = user == null ? getStorage().loadSession() : "";
        boolean hadAuth = (user != null) || saved.length() > 0;
        if (user == null && hadAuth) {
            NovaUser restored = NovaUser.fromSessionJson(saved);
            if (restored != null) {
                request("account/logout", null, restored, null);
            }
        } else if (user != null) {
            request("account/logout", null, user, null);
        }
        this.currentUser = null;
        this.pendingUser = null;
        this.phoneNumber = "";
        SessionStore store = getStorage();
        synchronized (store) {
            // commit() writes synchronously, so the session is gone from preferences before the
            // logout event is queued.
            store.prefs.edit().remove("nova_session").commit();
        }
        this.lastLoginTime = 0;
        MainThread.getMainHandler().removeCallbacks(this.expiryTask);
        // Resetting the timer to accumulated 0 and segmentStart -1 restarts play-time counting for
        // the next session.
        this.sessionTimer.accumulated = 0L;
        this.sessionTimer.segmentStart = -1L;
        this.sessionTimer.remindersShown = 0L;
        if (this.ui != null) {
            this.ui.clearError();
            this.ui.setActive(false);
            this.ui.refresh();
        }
        if (hadAuth) {
            JSONObject payload = buildJson("reason", reason);
            MainThread.runOnMainThread(new EventNotifier(this, "logout", payload));
        }
    }

    /**
     * When resumed is true, failures reach the listener as loginFail events; otherwise they appear
     * only in the dialog. A provider rejected by LoginTypeValidator stops here with the
     * social_configuring message.
     */
    public void startOauth(String provider, boolean resumed) {
        if (!LoginTypeValidator.isLoginTypeAllowed(provider, this.serverConfig.extras, this.config.disabledLogins, this.serverConfig.appleServicesId)) {
            String msg = Strings.translate("social_configuring");
            if (resumed) {
                notifyLoginFail(2007, msg, provider);
                return;
            } else {
                getUi().showStatus(msg);
                return;
            }
        }
        if (!resumed) {
            getUi().showStatus(Strings.translate("social_opening"));
        }
        OAuthPoller poller = getOauth();
        // A previous pending attempt is cleared so only the newest state is polled.
        if (poller.state != null) {
            poller.clearPending();
        }
        byte[] stateBytes = new byte[16];
        poller.random.nextBytes(stateBytes);
        // Each of the 16 random bytes becomes two lowercase hex digits, giving 32 characters.
        // Masking with 0xf handles negative bytes: -1 gives "ff". The state key is appId + ".app."
        // + those digits.
        StringBuilder hex = new StringBuilder(32);
        for (int i = 0; i < 16; i++) {
            byte value = stateBytes[i];
            hex.append(Character.forDigit(value >> 4 & 0xf, 16));
            hex.append(Character.forDigit(value & 0xf, 16));
        }
        String state = hex.toString();
        String stateKey = poller.host.config.appId + ".app." + state;
        SdkConfig cfg = poller.host.serverConfig;
        // An unrecognised provider gets an empty client id, which leaves packed null and reports
        // 2007.
        String clientId = "google".equals(provider) ? cfg.googleClientId : ("facebook".equals(provider) ? cfg.facebookAppId : ("apple".equals(provider) ? cfg.appleServicesId : ""));
        String base = poller.host.baseUrl;
        String callbackUrl = "google".equals(provider) ? cfg.oauthGoogle : ("facebook".equals(provider) ? cfg.oauthFacebook : ("apple".equals(provider) ? cfg.oauthApple : ""));
        // The configured callback is used only when it starts with "http" and has no query string.
        // Otherwise one is built from baseUrl with trailing slashes stripped, so a base ending in
        // "//" still yields base + "/oauth_google.php" for "google".
        if (callbackUrl == null || !callbackUrl.startsWith("http") || callbackUrl.indexOf('?') >= 0) {
            if (base == null) {
                base = "";
            }
            String b = base.trim();
            while (b.endsWith("/")) {
                b = b.substring(0, b.length() - 1);
            }
            callbackUrl = b + "/oauth_" + provider + ".php";
        }
        String packed = null;

        if (clientId != null && clientId.length() != 0 && callbackUrl != null && stateKey != null) {
            String encClientId = ParamsBuilder.encodeComponent(clientId);
            String encCallback = ParamsBuilder.encodeComponent(callbackUrl);
            String encState = ParamsBuilder.encodeComponent(stateKey);
            if ("google".equals(provider)) {
                packed = "https://accounts.google.com/o/oauth2/v2/auth?client_id=" + encClientId
                        + "&redirect_uri=" + encCallback + "&response_type=code"
                        + "&scope=openid%20email%20profile&state=" + encState
                        + "&prompt=select_account";
            } else if ("facebook".equals(provider)) {
                packed = "https://www.facebook.com/v19.0/dialog/oauth?client_id=" + encClientId
                        + "&redirect_uri=" + encCallback + "&response_type=token"
                        + "&scope=public_profile&state=" + encState;
            } else if ("apple".equals(provider)) {
                packed = "https://appleid.apple.com/auth/authorize?client_id=" + encClientId
                        + "&redirect_uri=" + encCallback + "&response_type=code%20id_token"
                        + "&response_mode=form_post&scope=name%20email&state=" + encState;
            }
        }

        if (packed == null) {
            poller.host.reportError(2007, Strings.translate("social_configuring"), provider, resumed);
        } else {
            // The poller's fields and the stored nova_oauth_pending record (state, provider,
            // timestamp) are written before the browser tab is opened.
            poller.state = stateKey;
            poller.provider = provider;
            poller.resumed = resumed;
            poller.resumedFromStore = false;
            poller.generation++;
            JSONObject pending = new JSONObject();
            try {
                pending.put("state", poller.state);
                pending.put("provider", poller.provider);
                pending.put("ts", System.currentTimeMillis());
            } catch (JSONException ignored) {
            }
            poller.host.getStorage().putValue("nova_oauth_pending", pending.toString());
            ActivityTracker tracker = ActivityTracker.instance;
            Activity activity = tracker.getCurrentActivity();
            // If the tab cannot be opened, the pending state is cleared and social_unsupported is
            // reported. If it opens while the app is not resumed or has no foreground activity,
            // resumedFromStore is set so onActivityResumed restarts polling.
            boolean opened = BrowserLauncher.openCustomTab(activity, packed);
            if (!opened) {
                poller.clearPending();
                poller.host.reportError(2007, Strings.translate("social_unsupported"), provider, resumed);
            } else if (!tracker.resumed || tracker.getForegroundActivity() == null) {
                poller.resumedFromStore = true;
            }
        }
    }

    /**
     * A call made while another guest login is running is refused, with a 3005 loginFail only when
     * resumed is true. Otherwise the dialog shows progress while the guest key is sent without
     * auth.
     */
    public void loginAsGuest(boolean resumed) {
        if (this.loggingIn) {
            if (resumed) {
                notifyLoginFail(3005, "login in progress", "guest");
                return;
            }
            return;
        }
        this.loggingIn = true;
        OAuthPoller poller = getOauth();
        if (poller.state != null) {
            poller.clearPending();
        }
        if (!resumed) {
            getUi().setBusy(true);
            getUi().showStatus(Strings.translate("msg_logging_in"));
        }
        SessionStore storage = getStorage();
        String key;
        synchronized (storage) {
            key = storage.getValue("nova_guest_key");
            // A missing or malformed guest key is replaced by 32 random bytes in hex.
            if (!key.matches("^[0-9a-f]{64}$")) {
                SecureRandom random = new SecureRandom();
                byte[] keyBytes = new byte[32];
                random.nextBytes(keyBytes);
                StringBuilder hex = new StringBuilder(64);
                for (int i = 0; i < 32; i++) {
                    byte value = keyBytes[i];
                    hex.append(Character.forDigit(value >> 4 & 0xf, 16));
                    hex.append(Character.forDigit(value & 0xf, 16));
                }
                key = hex.toString();
                storage.putValue("nova_guest_key", key);
            }
        }
        requestWithAuth("account/guest", ParamsBuilder.encode("guest_key", key), false, new GuestLoginResultHandler(this, resumed));
    }

    /**
     * Code 2004 closes the dialog and shows nothing else. Code 1 sends no popup message. Any other
     * code, when notify is true, both goes to the listener and is shown as a message.
     */
    public void reportError(int code, String msg, String loginType, boolean notify) {
        if (notify) {
            notifyLoginFail(code, msg, loginType);
        }
        if (code == 2004) {
            getUi().close();
            return;
        }
        if (notify && code != 1) {
            getUi().showMessage(msg);
        }
        if (getUi().isShowing()) {
            getUi().showStatus(msg);
        }
    }

    /**
     * Created on first use; onActivityResumed and logout read the ui field directly so they do not
     * create a dialog just to update it.
     */
    public AuthDialog getUi() {
        if (this.ui == null) {
            this.ui = new AuthDialog(this);
        }
        return this.ui;
    }

    public OAuthPoller getOauth() {
        if (this.oauth == null) {
            this.oauth = new OAuthPoller(this);
        }
        return this.oauth;
    }

    /**
     * Only null or zero length counts; a string of spaces is not blank.
     */
    public static boolean isBlank(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * Takes alternating keys and values; a trailing key without a value is ignored. A null value
     * is stored as JSONObject.NULL so the key is kept, and a JSONException returns the pairs added
     * so far.
     */
    public static JSONObject buildJson(Object... keyValues) {
        JSONObject json = new JSONObject();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            try {
                String key = (String) keyValues[i];
                Object value = keyValues[i + 1];
                if (value == null) {
                    value = JSONObject.NULL;
                }
                json.put(key, value);
            } catch (JSONException ignored) {
                return json;
            }
        }
        return json;
    }

    // Takes the state parameter of an oauth:// redirect and hands it to the social login poll.
    public boolean handleOauthRedirect(String url) {
        // Needs a non-empty scheme before "://". The scheme itself is not checked; the part up to
        // the first '/', '?' or '#' must equal "oauth" ignoring case.
        if (url == null || url.indexOf("://") <= 0) {
            return false;
        }
        String scheme = url.substring(0, url.indexOf("://"));
        String host = url.substring(url.indexOf("://") + 3);
        int cut = host.length();
        for (int i = 0; i < host.length(); i++) {
            char c = host.charAt(i);
            if (c == '/' || c == '?' || c == '#') {
                cut = i;
                break;
            }
        }
        if (!"oauth".equalsIgnoreCase(host.substring(0, cut))) {
            return false;
        }
        // For a URL whose query is "state=ab%2Bc" followed by a fragment, the query stops at '#'
        // and state decodes to "ab+c". The first state parameter wins, and text that fails to
        // decode is kept as it is.
        int q = url.indexOf('?');
        String state = null;
        if (q >= 0) {
            int hash = url.indexOf('#', q);
            String query = hash < 0 ? url.substring(q + 1) : url.substring(q + 1, hash);
            String[] parts = query.split("&");
            int i = 0;
            while (i < parts.length) {
                String pair = parts[i];
                int equal = pair.indexOf('=');
                String name = equal < 0 ? pair : pair.substring(0, equal);
                try {
                    name = URLDecoder.decode(name, "UTF-8");
                } catch (Exception ignored) {
                }
                if (name.equals("state")) {
                    String value = equal < 0 ? "" : pair.substring(equal + 1);
                    try {
                        value = URLDecoder.decode(value, "UTF-8");
                    } catch (Exception ignored2) {
                    }
                    state = value;
                    break;
                }
                i++;
            }
        }
        // Only a state accepted by TokenValidator is handed to SocialPollTask on the main thread;
        // otherwise the URL is reported as not handled.
        if (!TokenValidator.isValidToken(state)) {
            return false;
        }
        MainThread.runOnMainThread(new SocialPollTask(this, state));
        return true;
    }

    public static String toErrorMessage(int code, String fallback) {
        String key;
        // Maps a code to a string key. For example, 2003 with a server message returns that
        // message, 2003 with an empty one returns msg_login_fail, and an unmapped 9999 with no
        // message returns "error 9999".
        switch (code) {
            case 1: key = "social_cancelled"; break;
            case 1001: key = "msg_net_err"; break;
            case 1002: key = "msg_server_err"; break;
            case 1004: key = "msg_too_many"; break;
            case 2001: key = "not_inited"; break;
            case 2002: key = "pay_not_login"; break;
            case 2003: key = "msg_login_fail"; break;
            case 2004: key = "del_account_deleted"; break;
            case 2005: key = "msg_session_expired"; break;
            case 2006: key = "social_failed"; break;
            case 2007: key = "social_configuring"; break;
            case 2008: key = "msg_account_exists"; break;
            case 2009: key = "msg_account_rule"; break;
            case 2010: key = "bind_already"; break;
            case 2011: key = "msg_account_banned"; break;
            case 2012: key = "msg_phone_invalid"; break;
            case 2013: key = "msg_phone_limit"; break;
            case 2014: key = "msg_otp_send_fail"; break;
            case 2015: key = "msg_otp_expired"; break;
            case 2016: key = "msg_otp_wrong"; break;
            case 3001: key = "pay_product_not_found"; break;
            case 3002: key = "pay_store_unavailable"; break;
            case 3004: key = "pay_pending"; break;
            case 3005: key = "pay_busy"; break;
            default: key = null; break;
        }
        // Codes 1, 1001, 1002, 1004, 2001, 2011 and 2012-2015 always use the local message;
        // the others prefer the given message when there is one.
        if (key != null && (code == 1 || code == 1001 || code == 1002 || code == 1004 || code == 2001 || code == 2011 || (code >= 2012 && code <= 2015) || fallback == null || fallback.length() == 0)) {
            return Strings.translate(key);
        }
        if (fallback != null && fallback.length() > 0) {
            return fallback;
        }
        if (key != null) {
            return Strings.translate(key);
        }
        return "error " + code;
    }

    /**
     * The session is saved before the phone check, so a user parked in pendingUser is still
     * stored. Pending OAuth state is cleared and, if the dialog is open, its form is reset to step
     * 1.
     */
    public static void onLoginSuccess(SdkContext core, NovaUser u) {
        core.getStorage().saveSession(u.toSessionJson().toString());
        OAuthPoller poller = core.getOauth();
            if (poller.state != null) {
            poller.clearPending();
        }
        core.lastLoginTime = 0L;
        AuthDialog ui = core.getUi();
        if (ui.isShowing()) {
            ui.step = 1;
            String[] fieldKeys = AuthDialog.FORM_KEYS;
            // Clears the first 8 entries of FORM_KEYS, so that array must hold at least 8 keys.
            for (int index = 0; index < 8; index++) {
                String key = fieldKeys[index];
                ui.fields.remove(key);
            }
            ui.hideKeyboard();
        }
        core.getUi().hideKeyboard();
        String verifyMode = core.serverConfig.phoneVerifyMode;
        // In "required" mode an unverified user is parked in pendingUser and the mandatory phone
        // step is shown; no login event is sent until onPhoneVerified or error 2007 completes the
        // login.
        if (!u.isPhoneVerified() && "required".equals(PhoneUtils.normalizeVerifyMode(verifyMode))) {
            core.currentUser = null;
            core.pendingUser = u;
            core.getUi().refresh();
            core.getUi().setPhoneStep(true);
            return;
        }
        core.pendingUser = null;
        core.currentUser = u;
        core.getUi().refresh();
        core.notifyLogin(u, false);
        core.scheduleRefresh();
        if (core.payManager == null) {
            core.payManager = new PayManager(core);
        }
        core.payManager.restorePurchases();
        if (u.isResumed()) {
            core.getUi().showToast(Strings.format("msg_welcome_back", "name", u.getDisplayName()));
        }
        String mode = core.serverConfig.phoneVerifyMode;
        // In any mode other than off, an unverified user gets the optional phone step unless
        // skipPhoneVerify stored a time within the last day. With stored time T, now = T +
        // 3,600,000 skips the prompt, while T + 90,000,000, or a clock set earlier than T, shows
        // it.
        if (!u.isPhoneVerified() && !"off".equals(PhoneUtils.normalizeVerifyMode(mode))) {
            String uid = u.getUid();
            SessionStore store = core.getStorage();
            String value = store == null ? "" : store.getValue("nova_phone_later_" + (uid != null ? uid : ""));
            long deferredAt = 0;
            if (value != null && value.length() != 0) {
                try {
                    deferredAt = Long.parseLong(value.trim());
                } catch (NumberFormatException ignored) {
                    deferredAt = 0;
                }
            }
            long now = System.currentTimeMillis();
            // A "later" choice suppresses the phone prompt for one day.
            boolean shouldSkip = deferredAt > 0 && now >= deferredAt && now - deferredAt < 86400000L;
            if (!shouldSkip) {
                core.getUi().setPhoneStep(false);
            }
        }
    }

    /**
     * Runs the same teardown as logout without calling the server. accountDeleted is always
     * emitted, but a logout event only if a current user existed; a parked pendingUser does not
     * count.
     */
    public static void onAccountDeleted(final SdkContext core, String uid) {
        boolean hadUser = core.currentUser != null;
        core.currentUser = null;
        core.pendingUser = null;
        SessionStore store = core.getStorage();
        synchronized (store) {
            store.prefs.edit().remove("nova_session").commit();
        }
        core.lastLoginTime = 0;
        MainThread.getMainHandler().removeCallbacks(core.expiryTask);
        core.sessionTimer.accumulated = 0L;
        core.sessionTimer.segmentStart = -1L;
        core.sessionTimer.remindersShown = 0L;
        core.getUi().clearError();
        core.getUi().setActive(false);
        core.getUi().refresh();
        JSONObject deletePayload = buildJson("uid", uid);
        MainThread.runOnMainThread(new EventNotifier(core, "accountDeleted", deletePayload));
        if (hadUser) {
            JSONObject payload = buildJson("reason", "deleted");
            MainThread.runOnMainThread(new EventNotifier(core, "logout", payload));
        }
        core.getUi().close();
    }

    /**
     * Same teardown as onAccountDeleted; the logout reason is "banned", and a banner replaces
     * closing the dialog.
     */
    public static void onAccountBanned(final SdkContext core) {
        boolean hadUser = core.currentUser != null;
        core.currentUser = null;
        core.pendingUser = null;
        SessionStore store = core.getStorage();
        synchronized (store) {
            store.prefs.edit().remove("nova_session").commit();
        }
        core.lastLoginTime = 0;
        MainThread.getMainHandler().removeCallbacks(core.expiryTask);
        core.sessionTimer.accumulated = 0L;
        core.sessionTimer.segmentStart = -1L;
        core.sessionTimer.remindersShown = 0L;
        core.getUi().clearError();
        core.getUi().setActive(false);
        core.getUi().refresh();
        if (hadUser) {
            JSONObject payload = buildJson("reason", "banned");
            MainThread.runOnMainThread(new EventNotifier(core, "logout", payload));
        }
        core.getUi().showBanner(Strings.translate("msg_account_banned"));
    }

    /**
     * Verifies against whichever user is present, preferring currentUser. With no phone number
     * recorded, the user is sent back to the phone step (mandatory when a login is parked), and a
     * code rejected by otpPattern only shows the ph_otp hint.
     */
    public void verifyPhoneOtp(String code) {
        if (this.requestInFlight) {
            return;
        }
        NovaUser u = this.currentUser;
        if (u == null) {
            u = this.pendingUser;
        }
        if (u == null) {
            return;
        }
        if (this.phoneNumber.length() == 0) {
            getUi().setPhoneStep(this.pendingUser != null);
            return;
        }
        if (code == null || !PhoneUtils.otpPattern.matcher(code).matches()) {
            getUi().showStatus(Strings.translate("ph_otp"));
            return;
        }
        final String phone = this.phoneNumber;
        Map params = ParamsBuilder.encode("phone", phone, "code", code);
        this.requestInFlight = true;
        getUi().setBusy(true);
        getUi().showStatus(Strings.translate("msg_otp_verifying"));
        request("phone/verify_otp", params, u, new OtpVerifyCallback(this, u, phone));
    }

    /**
     * Removing the "later" timestamp means a later unverified state would prompt again at once.
     * wasPending tells apart finishing a parked login, which sends the login event and schedules
     * the reminder, from verifying a phone for a user already logged in.
     */
    public static void onPhoneVerified(SdkContext controller, NovaUser user) {
        boolean wasPending = controller.pendingUser != null;
        controller.getStorage().saveSession(user.toSessionJson().toString());
        SessionStore store = controller.getStorage();
        String uid = user.getUid();
        String laterKey = "nova_phone_later_" + (uid == null ? "" : uid);
        synchronized (store) {
            store.prefs.edit().remove(laterKey).commit();
        }
        controller.pendingUser = null;
        controller.currentUser = user;
        controller.phoneNumber = "";
        controller.getUi().setActive(true);
        if (wasPending) {
            controller.getUi().refresh();
            controller.notifyLogin(user, false);
            controller.scheduleRefresh();
            if (controller.payManager == null) {
                controller.payManager = new PayManager(controller);
            }
            controller.payManager.restorePurchases();
        } else {
            controller.getUi().refresh();
        }
        controller.getUi().showMessage(Strings.translate("phone_verified_ok"));
        JSONObject payload = buildJson("code", 0, "phone", user.getPhone());
        MainThread.runOnMainThread(new EventNotifier(controller, "phoneVerify", payload));
    }

    /**
     * Sends to the current or pending user's account, with debug "1" or "0" from config; the reply
     * goes to OtpSendCallback together with the phone.
     */
    public void sendPhoneOtp(String phone) {
        NovaUser u = this.currentUser;
        if (u == null) {
            u = this.pendingUser;
        }
        if (u == null) {
            return;
        }
        this.requestInFlight = true;
        getUi().setBusy(true);
        getUi().showStatus(Strings.translate("msg_otp_sending"));
        request("phone/send_otp", ParamsBuilder.encode("phone", phone, "debug", this.config.debug ? "1" : "0"), u, new OtpSendCallback(this, u, phone));
    }

    /**
     * Refused while a login is parked in pendingUser, since the step is mandatory then, or while
     * an OTP request is running. The stored time feeds the one-day window in onLoginSuccess, and
     * listeners get phoneVerify with code 1.
     */
    public void skipPhoneVerify() {
        if (this.pendingUser != null || this.requestInFlight) {
            return;
        }
        NovaUser u = this.currentUser;
        SessionStore store = getStorage();
        if (u != null && store != null) {
            String uid = u.getUid();
            store.putValue("nova_phone_later_" + (uid == null ? "" : uid), String.valueOf(System.currentTimeMillis()));
        }
        this.phoneNumber = "";
        getUi().setActive(true);
        JSONObject payload = buildJson("code", 1);
        MainThread.runOnMainThread(new EventNotifier(this, "phoneVerify", payload));
    }

    /**
     * An unknown event name is ignored, and phoneVerify reaches only listeners that also implement
     * NovaPhoneVerifyListener. Missing numbers read as 0 and missing strings as "".
     */
    public static void dispatchEvent(NovaListener listener, String event, JSONObject data) {
        if ("init".equals(event)) {
            listener.onInit(data.optInt("code"), data.optString("msg"));
        } else if ("login".equals(event)) {
            listener.onLogin(NovaUser.fromJson(data.optJSONObject("user")));
        } else if ("loginFail".equals(event)) {
            listener.onLoginFail(data.optInt("code"), data.optString("msg"), data.optString("type"));
        } else if ("logout".equals(event)) {
            listener.onLogout(data.optString("reason"));
        } else if ("pay".equals(event)) {
            NovaPayResult payResult = new NovaPayResult(data.optInt("code"), data.optString("status"), data.optString("orderId"), data.optString("cpOrderId"), data.optString("productId"), data.optString("msg"));
            listener.onPay(payResult);
        } else if ("bind".equals(event)) {
            listener.onBind(data.optInt("code"), data.optString("username"));
        } else if ("ticket".equals(event)) {
            listener.onTicket(data.optInt("code"), data.optString("ticket"), data.optLong("ticketExp"));
        } else if ("accountDeleted".equals(event)) {
            listener.onAccountDeleted(data.optString("uid"));
        } else if ("phoneVerify".equals(event) && (listener instanceof NovaPhoneVerifyListener)) {
            ((NovaPhoneVerifyListener) listener).onPhoneVerify(data.optInt("code"), data.optString("phone", ""));
        }
    }

    /**
     * The reminder runs only while a user is logged in, the reminder interval is positive and the
     * app is resumed with a foreground activity. It is posted 50 ms after the threshold, or after
     * 50 ms when the threshold is already past.
     */
    public void scheduleRefresh() {
        int minutes;
        long delayUntilExpiry;
        MainThread.getMainHandler().removeCallbacks(this.expiryTask);
        long now = SystemClock.elapsedRealtime();
        minutes = this.serverConfig.playtimeReminderMinutes;
        long expiryTime = -1;
        if (this.currentUser != null && minutes > 0 && ActivityTracker.instance.resumed && ActivityTracker.instance.getForegroundActivity() != null) {
            // A segmentStart of -1 means no segment is running. Setting it to now starts counting
            // foreground time from this call.
            if (this.sessionTimer.segmentStart < 0) {
                this.sessionTimer.segmentStart = now;
            }
            // The reminder threshold grows by one interval per step of remindersShown. With 30
            // minutes and remindersShown 1 the limit is 2 × 1,800,000 = 3,600,000 ms. With 40 minutes
            // banked plus a 5-minute running segment, the delay is 3,600,000 − 2,700,000 = 900,000
            // ms.
            long limitMs = (this.sessionTimer.remindersShown + 1L) * (minutes * 60000L);
            long liveSegment = this.sessionTimer.segmentStart >= 0 ? Math.max(0L, now - this.sessionTimer.segmentStart) : 0L;
            delayUntilExpiry = limitMs - (this.sessionTimer.accumulated + liveSegment);
            if (delayUntilExpiry < 0) {
                delayUntilExpiry = 0;
            }
            expiryTime = delayUntilExpiry;
        }
        // When the reminder cannot run, a running segment is banked. For example, segmentStart
        // 1,000,000 and now 1,300,000 add 300,000 ms to accumulated and set segmentStart back to
        // -1.
        if (expiryTime >= 0) {
            MainThread.getMainHandler().postDelayed(this.expiryTask, expiryTime + 50);
        } else if (this.sessionTimer.segmentStart >= 0) {
            this.sessionTimer.accumulated = this.sessionTimer.accumulated + Math.max(0L, now - this.sessionTimer.segmentStart);
            this.sessionTimer.segmentStart = -1L;
        }
    }
}
