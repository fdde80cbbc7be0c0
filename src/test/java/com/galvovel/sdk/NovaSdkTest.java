/*
 * Robolectric tests that drive NovaSDK the way a game's platform layer does, with Host managing
 * activities and views and SdkServer acting as the server. Each test starts a fresh app with
 * NovaInitProvider installed and a focused Activity, and records every listener callback as a
 * short line in got. Assertions then compare got as an ordered list. Tests run in name order
 * because SDK state is static, and a_ must see the SDK before any init. Helpers init with no user
 * and log in a fresh guest; callServer changes a session directly on the server.
 */
package com.galvovel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.galvovel.sdk.internal.FloatingButton;
import com.galvovel.sdk.internal.Strings;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.Host;
import standin.SdkServer;

/** Jobs 12, 15, 17 and the server-code rules, through NovaSDK as the game's platform layer calls it. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // a_init runs before anything inits the SDK in this JVM
public class NovaSdkTest {
    /**
     * Shared by all tests; cleared in start and after init, so it holds only what happened since.
     */
    static final List<String> got = new ArrayList<>();
    /**
     * Each callback is recorded as its name plus the values under test, e.g. a failed ticket with
     * code 2001 and an empty ticket becomes "ticket 2001 " with a trailing space.
     */
    static final NovaListener REC = new NovaListenerAdapter() {
        @Override public void onInit(int code, String m) { got.add("init " + code); }
        @Override public void onLogin(NovaUser u) { got.add("login " + u.getLoginType()); }
        @Override public void onLoginFail(int code, String m, String type) { got.add("loginFail " + code); }
        @Override public void onLogout(String reason) { got.add("logout " + reason); }
        @Override public void onTicket(int code, String ticket, long exp) { got.add("ticket " + code + " " + ticket); }
        @Override public void onAccountDeleted(String uid) { got.add("deleted " + uid); }
        @Override public void onPhoneVerify(int code, String phone) { got.add("phone " + code + " " + phone); }
    };
    static Activity activity;

    /**
     * Text of a key in the SDK's current language, so assertions follow setLanguage.
     */
    static String t(String key) { return Strings.translate(key); }

    @Before
    public void start() {
        Host.freshApp();
        // Registers the init provider as the app would at startup, before anything calls the SDK.
        Robolectric.setupContentProvider(NovaInitProvider.class);
        got.clear();
        activity = Host.launch(Activity.class, null);
        // Gives the top activity window focus, as a running game's window would have.
        Host.top().windowFocusChanged(true);
    }

    @After
    public void stop() {
        Host.closeAll();
    }

    static NovaConfig config() { return new NovaConfig("demo", System.getProperty("galvovel.serverUrl")); }

    /** Settles until the SDK's answer is in (a first request in a busy JVM may outlast one settle). */
    static void await(String event) {
        // Settles up to 40 times and stops as soon as the joined events contain the text, so
        // "init" matches both "init 0" and "init 1003". If the event never comes, the loop simply
        // ends and the caller's assertion fails.
        for (int i = 0; i < 40 && !String.join(",", got).contains(event); i++) Host.settle();
    }

    /** Inits the SDK on the host activity (config from the server as set now) with no user logged in. */
    static void init() {
        NovaSDK.init(activity, config(), REC);
        await("init");
        // Logs out whatever user earlier tests left, so each test starts with none.
        NovaSDK.logout();
        Host.settle();
        // Drops the init and logout callbacks, so the test sees only its own events.
        got.clear();
    }

    /** Logs in as a new guest (its key dropped, as on a new device) and confirms the guest notice. */
    static NovaUser guest() {
        // commit() writes synchronously, so the key is already gone when loginWith reads the
        // preferences.
        activity.getSharedPreferences("nova_sdk", 0).edit().remove("nova_guest_key").commit();
        NovaSDK.loginWith("guest");
        Host.settle();
        // Confirms the guest notice; the returned user can be null while phone verification is
        // pending.
        Host.tap(t("btn_ok"));
        return NovaSDK.getUser();
    }

    static String callServer(String query) throws Exception {
        // Calls a server route, given in the r query parameter, without going through the SDK; the
        // whole body comes back as UTF-8 text.
        try (InputStream in = new URL(System.getProperty("galvovel.serverUrl") + "/index.php?r=" + query).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    @Test
    public void a_init_notInitedInvalidThenValid() {
        // An empty server URL is an invalid config: onInit reports 1003 and the SDK stays
        // un-inited.
        NovaSDK.init(activity, new NovaConfig("demo", ""), REC);
        Host.settle();
        assertEquals(List.of("init 1003"), got);
        // Before a successful init each call answers 2001: showPhoneVerify returns it directly,
        // while refreshTicket and loginWith report it through the listener.
        assertEquals(2001, NovaSDK.showPhoneVerify());
        NovaSDK.refreshTicket();
        NovaSDK.loginWith("guest");
        Host.settle();
        assertEquals(List.of("init 1003", "ticket 2001 ", "loginFail 2001"), got);
        assertFalse(NovaSDK.getInfo().optBoolean("inited"));
        got.clear();
        NovaSDK.init(activity, config(), REC);
        assertTrue(got.isEmpty()); // onInit waits for app/config
        await("init");
        assertEquals(List.of("init 0"), got);
        // getInfo reflects the config that was passed to init.
        JSONObject info = NovaSDK.getInfo();
        assertTrue(info.optBoolean("inited"));
        assertEquals("demo", info.optString("appId"));
    }

    @Test
    public void b_phoneVerify_pendingUserSendResendChangeVerifyLater() {
        // The server now requires phone verification, so a guest login stays pending until it is
        // done.
        SdkServer.setPhoneVerify("required");
        init();
        // With no user logged in, showPhoneVerify answers 2002.
        assertEquals(2002, NovaSDK.showPhoneVerify());
        guest();
        assertNull(NovaSDK.getUser()); // pending until the phone is verified
        assertTrue(got.isEmpty());
        assertTrue(Host.shows(t("phone_required_note")));
        // While verification is required, the dialog offers no Later button.
        assertFalse(Host.shows(t("btn_later")));
        Host.type(t("ph_phone"), "0912 345 678");
        Host.tap(t("btn_get_otp"));
        // The number is masked in the sent message: "0912 345 678" loses its spaces and shows as
        // 091****678, keeping the first three and last three digits.
        assertTrue(Host.shows(Strings.format("otp_sent", "phone", "091****678")));
        // Switching number before verifying; the new number gets its own code.
        Host.tap(t("btn_change_phone"));
        Host.type(t("ph_phone"), "0987654321");
        Host.tap(t("btn_get_otp"));
        assertTrue(Host.shows(Strings.format("otp_sent", "phone", "098****321")));
        assertTrue(Host.shows(Strings.format("otp_resend_in", "s", "60")));
        // Advances the main looper past the 60-second countdown, so Resend becomes available.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // Codes are stored under the number with its leading 0 replaced by 84, e.g. 0987654321
        // becomes 84987654321.
        String first = SdkServer.lastOtp("84987654321");
        Host.tap(t("btn_resend"));
        assertTrue(Host.shows(Strings.format("otp_resend_in", "s", "60")));
        assertNotNull(first);
        // The code typed is the one from the resend, so the latest code is the one that verifies.
        Host.type(t("ph_otp"), SdkServer.lastOtp("84987654321"));
        Host.tap(t("btn_verify"));
        // Verifying first completes the pending login, then reports the phone result with the
        // masked number.
        assertEquals(List.of("login guest", "phone 0 098****321"), got);
        assertTrue(NovaSDK.getUser().isPhoneVerified());
        got.clear();
        // 0 means the dialog opens for a user who is already verified, this time with Later.
        assertEquals(0, NovaSDK.showPhoneVerify());
        Host.settle();
        Host.tap(t("btn_later"));
        // Later reports code 1 and an empty phone.
        assertEquals(List.of("phone 1 "), got);
        // The server turned verification off: its 2007 answer switches it off here too.
        SdkServer.setPhoneVerify("off");
        NovaSDK.showPhoneVerify();
        Host.settle();
        Host.type(t("ph_phone"), "0912345678");
        Host.tap(t("btn_get_otp"));
        // After that server answer, showPhoneVerify itself returns 2007.
        assertEquals(2007, NovaSDK.showPhoneVerify());
    }

    @Test
    public void c_ticketRoleEventUserInfo() throws Exception {
        init();
        NovaUser u = guest();
        assertEquals("guest", u.getLoginType());
        NovaSDK.refreshTicket();
        Host.settle();
        // Takes the ticket from the last callback by cutting off its prefix, e.g. "ticket 0 abc"
        // gives abc.
        String ticket = got.get(got.size() - 1).substring("ticket 0 ".length());
        // The server maps the ticket back to the logged-in guest's uid.
        assertEquals(u.getUid(), SdkServer.ticketUid(ticket));
        NovaRoleInfo role = new NovaRoleInfo(NovaRoleInfo.EVENT_ENTER, "s1", "r9");
        role.roleName = "Hero";
        role.roleLevel = "12";
        NovaSDK.submitRole(role);
        // Event params reach the server as JSON: Map.of("stage", 3) arrives as {"stage":3}.
        NovaSDK.logEvent("stage_clear", Map.of("stage", 3));
        Host.settle();
        // The first role record on the server, compared field by field with what was submitted.
        Map<String, String> r = SdkServer.roles().get(0);
        assertEquals(List.of(u.getUid(), "enter", "s1", "r9", "Hero", "12"),
                List.of(r.get("uid"), r.get("event"), r.get("server_id"), r.get("role_id"), r.get("role_name"), r.get("role_level")));
        assertEquals(Map.of("uid", u.getUid(), "name", "stage_clear", "params", "{\"stage\":3}"), SdkServer.events().get(0));
        JSONObject info = NovaSDK.getInfo();
        assertEquals(NovaSDK.SDK_VERSION, info.getString("sdkVersion"));
        assertTrue(info.getString("deviceId").length() > 0);
        // The device id stays the same between calls.
        assertEquals(info.getString("deviceId"), NovaSDK.getInfo().getString("deviceId"));
    }

    /**
     * The floating menu button found by its label, or null when it is not found.
     */
    static FloatingButton floatButton() { return Host.find(FloatingButton.class, "Menu"); }

    @Test
    public void d_languageAndFloatingButton() {
        init();
        guest();
        FloatingButton b = floatButton();
        assertNotNull(b);
        // Once hidden, the button is no longer found.
        NovaSDK.setFloatButtonVisible(false);
        Host.settle();
        assertNull(floatButton());
        NovaSDK.setFloatButtonVisible(true);
        Host.settle();
        b = floatButton();
        assertNotNull(b);
        float w = ((android.view.View) b.getParent()).getWidth();
        assertTrue(b.getX() > w / 2); // starts on the right edge
        // Dragging 300 px left takes it past the middle, so it settles on the left edge and
        // snapRight is cleared.
        Host.drag("Menu", -300, 100);
        assertFalse(b.snapRight);
        assertTrue(b.getX() < w / 2);
        // A drag of 0,0 acts as a tap and opens the panel titled account_title, which is checked
        // next.
        Host.drag("Menu", 0, 0);
        String en = t("account_title");
        assertTrue(Host.shows(en));
        for (String lang : new String[]{"vi", "th", "en"}) {
            NovaSDK.setLanguage(lang);
            Host.settle();
            assertEquals(lang, NovaSDK.getInfo().optString("language"));
            assertTrue(lang, Host.shows(t("account_title")));
            // Only English keeps the first English title; for vi and th the translated title must
            // differ from it.
            assertEquals(lang.equals("en"), en.equals(t("account_title")));
        }
    }

    @Test
    public void e_playTimeReminder() {
        // The server config asks for a play-time reminder at 30 minutes.
        SdkServer.setConfig("playtime_reminder", 30);
        init();
        guest();
        // At 29 minutes no reminder toast has shown; the next minute brings it, so it fires at 30
        // and not before.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(29));
        assertNotEquals(Strings.format("play_time_toast", "minutes", "30"), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(Strings.format("play_time_toast", "minutes", "30"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void f_deepLinkCallbackActivityOpenUrl() throws Exception {
        init();
        // A provider login opens the provider's authorisation page in an outside activity, whose
        // URI carries state and redirect_uri.
        NovaSDK.loginWith("google");
        shadowOf(Looper.getMainLooper()).idle();
        Uri auth = Host.startedActivities(true).get(0).getData();
        assertEquals("accounts.google.com", auth.getHost());
        String state = auth.getQueryParameter("state");
        // The provider's page redirects to the stand-in, which completes the state.
        try (InputStream in = new URL(auth.getQueryParameter("redirect_uri") + "?code=x&state=" + state).openStream()) {
            in.readAllBytes();
        }
        // The app link the redirect leads back to; its state must match the pending login.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("novavua3q://oauth?state=" + state));
        Host.launch(NovaCallbackActivity.class, link);
        assertEquals(List.of("login google"), got);
        assertTrue(Host.stack.get(Host.stack.size() - 1).get().getClass() == Activity.class); // back on the host
        // handleOpenUrl accepts only the SDK's own scheme: an https link with the same state is
        // refused.
        assertFalse(NovaSDK.handleOpenUrl("https://example.invalid/oauth?state=" + state));
        // An intent with no data is not the SDK's to handle.
        assertFalse(NovaSDK.onNewIntent(new Intent()));
        assertTrue(NovaSDK.onNewIntent(link));
        assertTrue(NovaSDK.handleOpenUrl("novavua3q://oauth?state=" + state));
        // An unknown state is refused even on the right scheme.
        assertFalse(NovaSDK.handleOpenUrl("novavua3q://oauth?state=bad"));
    }

    @Test
    public void g_serverCodes_deletedExpiredBanned() throws Exception {
        init();
        NovaUser u = guest();
        // Deletes the account on the server directly; the SDK only learns of it on the next ticket
        // request.
        callServer("account/delete_request&uid=" + u.getUid() + "&token=" + u.getToken() + "&immediate=1");
        NovaSDK.refreshTicket();
        Host.settle();
        // Deletion answers 2004: the SDK reports the deleted uid, then logout with reason deleted,
        // then the failed ticket.
        assertEquals(List.of("login guest", "deleted " + u.getUid(), "logout deleted", "ticket 2004 "), got);
        assertNull(NovaSDK.getUser());
        got.clear();
        u = guest();
        callServer("account/logout&uid=" + u.getUid() + "&token=" + u.getToken()); // the session ends on the server
        NovaSDK.refreshTicket();
        Host.settle();
        // An ended session answers 2005: logout with reason expired, plus a toast.
        assertEquals(List.of("login guest", "logout expired", "ticket 2005 "), got);
        assertNull(NovaSDK.getUser());
        assertTrue(ShadowToast.showedToast(t("msg_session_expired")));
        got.clear();
        u = guest();
        // A ban answers 2011 and shows the banned message on screen.
        SdkServer.ban(u.getUid());
        NovaSDK.refreshTicket();
        Host.settle();
        assertEquals(List.of("login guest", "logout banned", "ticket 2011 "), got);
        assertTrue(Host.shows(t("msg_account_banned")));
        assertNull(NovaSDK.getUser());
    }
}
