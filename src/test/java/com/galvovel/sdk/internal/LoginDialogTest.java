/*
 * Drives the login dialog through NovaSDK: account login, registration, guest, a resumed session,
 * social logins via the browser or a deep link, the browser links, the age notice, config failure
 * and the back key. login() inits the SDK on a host activity with loginCancelable chosen by the
 * test, logs out any stored user, clears the recorded events and opens the dialog. Browser flows
 * read the intent a tap started, then play the provider's part by calling the redirect URL on the
 * server with the state. The host is paused and resumed around this, and the flow finishes either
 * on resume or through NovaCallbackActivity.
 */
package com.galvovel.sdk.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.view.ViewParent;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galvovel.sdk.NovaCallbackActivity;
import com.galvovel.sdk.NovaConfig;
import com.galvovel.sdk.NovaListener;
import com.galvovel.sdk.NovaPayResult;
import com.galvovel.sdk.NovaSDK;
import com.galvovel.sdk.NovaUser;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Host;
import standin.SdkServer;

/** Job 13: the login dialog, driven through NovaSDK against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginDialogTest {
    /**
     * Listener events as strings; start() and login() both clear it, so each assertion sees only
     * the flow under test.
     */
    static final List<String> got = new ArrayList<>();
    static final NovaListener REC = new NovaListener() {
        public void onInit(int code, String m) { got.add("init " + code); }
        // A guest's username is empty, which yields "login guest " with a trailing space (if it
        // were null, the string would read "login guest null").
        public void onLogin(NovaUser u) { got.add("login " + u.getLoginType() + " " + u.getUsername()); }
        public void onLoginFail(int code, String m, String type) { got.add("fail " + code); }
        public void onLogout(String reason) { got.add("logout " + reason); }
        public void onPay(NovaPayResult r) {}
        public void onBind(int code, String m) {}
        public void onTicket(int code, String m, long uid) {}
        public void onAccountDeleted(String uid) {}
    };

    static String t(String key) { return Strings.translate(key); }

    static String base() { return System.getProperty("galvovel.serverUrl"); }

    @Before
    public void start() {
        Host.freshApp();
        got.clear();
    }

    @After
    public void stop() {
        Host.closeAll();
    }

    /** Launches a host activity, inits the SDK on it, makes sure no user is logged in and opens the login. */
    static void login(boolean cancelable) {
        ActivityController<Activity> c = Robolectric.buildActivity(Activity.class).create(); // init in onCreate
        // loginCancelable decides whether the back key may close the login dialog (see
        // backKey_eachStep).
        NovaSDK.init(c.get(), new NovaConfig.Builder("demo", base()).loginCancelable(cancelable).build(), REC);
        Host.stack.add(c.start().postCreate(null).resume().visible());
        Host.settle();
        // Logging out first drops any session an earlier test stored; without it, login() would
        // resume instead of showing the dialog.
        NovaSDK.logout();
        Host.settle();
        // Clearing here drops the init and logout events, so only the dialog's own events count.
        got.clear();
        NovaSDK.login();
        Host.settle();
    }

    static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    /** Taps without settling, and returns the intent the tap started. */
    static Intent tapForIntent(String text) {
        // Host.click without settling, so the started intent can be read before the app reacts
        // further.
        Host.click(text);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The browser's part: the provider sends the user to the redirect page with the state. */
    static String authorize(Intent i, String extra) throws Exception {
        Uri u = i.getData();
        // The state ties the browser round trip to this dialog and is needed again for the deep
        // link.
        String state = u.getQueryParameter("state");
        // Extra query text lets a test simulate a refusal, for example "&error=access_denied".
        fetch(u.getQueryParameter("redirect_uri") + "?state=" + URLEncoder.encode(state, "UTF-8") + extra);
        return state;
    }

    @Test
    public void accountLogin_wrongPasswordShowsMessage() throws Exception {
        fetch(base() + "/index.php?r=account/register&username=alice1&password=secret1");
        login(false);
        assertTrue(Host.shows(t("login_title")));
        // With both fields empty, the dialog asks for a username and password without calling the
        // server.
        Host.tap(t("btn_login"));
        assertTrue(Host.shows(t("msg_need_userpass")));
        Host.type(t("ph_account"), "alice1");
        Host.type(t("ph_password"), "wrong12");
        // Scrolls every enclosing ScrollView down 200 px, so that the next check proves the error
        // message is brought into view.
        for (ViewParent p = Host.find(TextView.class, t("btn_login")).getParent(); p != null; p = p.getParent()) {
            if (p instanceof ScrollView) ((ScrollView) p).scrollTo(0, 200); // part way down the landscape card
        }
        Host.tap(t("btn_login"));
        assertTrue(Host.find(TextView.class, "wrong username or password").getGlobalVisibleRect(new Rect()));
        // A wrong password shows a message but fires no listener callback, not even onLoginFail.
        assertTrue(got.isEmpty());
        Host.type(t("ph_password"), "secret1");
        Host.tap(t("btn_login"));
        assertEquals(List.of("login account alice1"), got);
        assertFalse(Host.shows(t("login_title")));
    }

    @Test
    public void register_formatRules() {
        login(false);
        Host.tap(t("btn_register"));
        assertTrue(Host.shows(t("reg_title")));
        // Each row holds account, password, confirm and expected message key: "ab" and "bob 22"
        // break the account rule, "12345" the password rule, and the last row mismatches its
        // confirm field.
        String[][] cases = {{"ab", "secret1", "secret1", "msg_account_rule"}, {"bob 22", "secret1", "secret1", "msg_account_rule"},
                {"bob_22", "12345", "12345", "msg_password_rule"}, {"bob_22", "secret1", "secret2", "msg_pwd_mismatch"}};
        for (String[] c : cases) {
            Host.type(t("ph_account"), c[0]);
            Host.type(t("ph_password"), c[1]);
            Host.type(t("lbl_confirm"), c[2]);
            Host.tap(t("btn_register"));
            // The key itself is the assertion message, so a failure names the case.
            assertTrue(c[3], Host.shows(t(c[3])));
        }
        // The fields still hold bob_22, secret1 and secret2; fixing only the confirm field
        // registers the account and logs it in directly.
        Host.type(t("lbl_confirm"), "secret1");
        Host.tap(t("btn_register"));
        assertEquals(List.of("login account bob_22"), got);
        assertFalse(Host.shows(t("reg_title")));
    }

    @Test
    public void guest_confirmThenWarning() {
        login(false);
        Host.tap(t("btn_guest"));
        assertTrue(Host.shows(t("guest_notice")));
        // Cancelling the notice leaves the dialog open with no event fired.
        Host.tap(t("btn_cancel"));
        assertFalse(Host.shows(t("guest_notice")));
        assertTrue(got.isEmpty());
        Host.tap(t("btn_guest"));
        Host.tap(t("btn_continue"));
        assertEquals(List.of("login guest "), got);
        // The warning is shown only after the login event has fired.
        assertTrue(Host.shows(t("guest_warning")));
        Host.tap(t("btn_ok"));
        assertFalse(Host.shows(t("guest_warning")));
    }

    @Test
    public void sessionResumesOnRestartWithoutDialog() {
        login(false);
        Host.tap(t("btn_guest"));
        Host.tap(t("btn_continue"));
        Host.tap(t("btn_ok"));
        got.clear();
        // Dropping the in-memory user while the stored session stays makes login() resume
        // silently.
        SdkContext.INSTANCE.currentUser = null; // the restart: memory gone, the stored session stays
        NovaSDK.login();
        Host.settle();
        assertEquals(List.of("login guest "), got);
        assertTrue(NovaSDK.getUser().isResumed());
        assertFalse(Host.shows(t("login_title")));
        // A resumed login shows a welcome-back toast with the display name instead of the dialog.
        assertEquals(Strings.format("msg_welcome_back", "name", NovaSDK.getUser().getDisplayName()), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void google_browserThenPoll() throws Exception {
        login(false);
        Intent i = tapForIntent(t("btn_google"));
        assertEquals("accounts.google.com", i.getData().getHost());
        // Pausing stands for the browser taking the foreground; on resume the dialog checks
        // whether the provider has finished.
        Host.top().pause(); // the browser comes up
        authorize(i, "");
        Host.top().resume();
        Host.settle();
        assertEquals(List.of("login google "), got);
        assertFalse(Host.shows(t("login_title")));
    }

    @Test
    public void apple_deepLinkViaCallbackActivity_facebookCancelled() throws Exception {
        login(false);
        // Authorizing with an error makes the resume after it show the cancelled message instead
        // of logging in.
        authorize(tapForIntent(t("btn_facebook")), "&error=access_denied");
        Host.top().pause();
        Host.top().resume();
        Host.settle();
        assertTrue(Host.shows(t("social_cancelled")));
        String state = authorize(tapForIntent(t("btn_apple")), "");
        // The deep link carrying the state opens NovaCallbackActivity, which starts the host
        // activity again and completes the login.
        Robolectric.buildActivity(NovaCallbackActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("novavua3q://oauth?state=" + URLEncoder.encode(state, "UTF-8")))).setup();
        Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Activity.class.getName(), back.getComponent().getClassName());
        Host.settle();
        assertEquals(List.of("login apple "), got);
    }

    @Test
    public void forgotTermsPrivacyOpenBrowser() {
        login(false);
        assertEquals(base() + "/forgot.php", tapForIntent(t("forgot_password")).getDataString());
        assertEquals(base() + "/terms.php", tapForIntent(t("terms")).getDataString());
        assertEquals(base() + "/privacy.php", tapForIntent(t("privacy")).getDataString());
    }

    @Test
    public void ageRatingNotice() {
        // The age rating from the server config becomes a "16+" badge that opens the age notice.
        SdkServer.setConfig("age_rating", 16);
        login(false);
        Host.tap("16+");
        assertTrue(Host.shows(t("age_title")));
        assertTrue(Host.shows(Strings.format("age_notice", "age", "16")));
        Host.tap(t("btn_ok"));
        assertFalse(Host.shows(t("age_title")));
    }

    @Test
    public void configFailure_retry() {
        SdkServer.setConfigFailing(true);
        // Init fails against the failing config, so the connection error appears instead of the
        // login.
        login(false);
        assertTrue(Host.shows(t("conn_error_title")));
        SdkServer.setConfigFailing(false);
        Host.tap(t("btn_retry"));
        // got was cleared by login(), so this init 0 comes from the retry.
        assertEquals(List.of("init 0"), got);
        assertFalse(Host.shows(t("conn_error_title")));
        assertTrue(Host.shows(t("login_title")));
    }

    @Test
    public void backKey_eachStep() {
        login(false);
        Host.tap(t("btn_register"));
        Host.back();
        assertTrue(Host.shows(t("login_title")));
        Host.tap(t("btn_guest"));
        Host.back();
        assertFalse(Host.shows(t("guest_notice")));
        // Without loginCancelable, back on the login screen keeps the dialog open and fires
        // nothing.
        Host.back();
        assertTrue(Host.shows(t("login_title")));
        assertTrue(got.isEmpty());
        stop();
        // With loginCancelable, back closes the dialog and reports onLoginFail with code 1.
        login(true);
        Host.back();
        assertFalse(Host.shows(t("login_title")));
        assertEquals(List.of("fail 1"), got);
    }
}
