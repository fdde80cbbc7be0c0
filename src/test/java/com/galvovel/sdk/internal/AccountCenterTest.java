/*
 * Drives the account center through the public NovaSDK calls and checks three things: what the
 * screens show, what the listener reports, and what the server then accepts. center() inits the
 * SDK on a host activity, clears any old session, logs in through the dialog as a guest or a
 * freshly registered account, clears the recorded events and opens the center. Each test then taps
 * through one flow: binding, password change, logout, switching account, immediate or scheduled
 * deletion, support, or the back key. Server-side effects are checked with plain GET requests to
 * the same base URL.
 */
package com.galvovel.sdk.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.galvovel.sdk.NovaConfig;
import com.galvovel.sdk.NovaListener;
import com.galvovel.sdk.NovaPayResult;
import com.galvovel.sdk.NovaSDK;
import com.galvovel.sdk.NovaUser;

import java.io.InputStream;
import java.net.URL;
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

import standin.Host;
import standin.SdkServer;

/** Job 14: the account center, driven through NovaSDK against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountCenterTest {
    /**
     * Listener events recorded as strings such as "bind 0 carol_1"; center() clears them just
     * before opening the center, so the login it performed is not counted.
     */
    static final List<String> got = new ArrayList<>();
    /**
     * Records only logout, bind and account-deleted events; the other callbacks are no-ops.
     */
    static final NovaListener REC = new NovaListener() {
        public void onInit(int code, String m) {}
        public void onLogin(NovaUser u) {}
        public void onLoginFail(int code, String m, String type) {}
        public void onLogout(String reason) { got.add("logout " + reason); }
        public void onPay(NovaPayResult r) {}
        public void onBind(int code, String name) { got.add("bind " + code + " " + name); }
        public void onTicket(int code, String m, long uid) {}
        public void onAccountDeleted(String uid) { got.add("deleted " + uid); }
    };

    static String t(String key) { return Strings.translate(key); }

    static String base() { return System.getProperty("galvovel.serverUrl"); }

    /**
     * Plain GET to the server, used both to register accounts and to check credentials behind the
     * UI's back.
     */
    static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    @Before
    public void start() {
        Host.freshApp();
    }

    @After
    public void stop() {
        Host.closeAll();
    }

    /** Inits the SDK on a host activity, logs in through the dialog (an account, or a guest when user is null) and
     *  opens the account center; returns the uid. */
    static String center(String user) throws Exception {
        // Inits the SDK after create and before start, as a host that inits in onCreate would.
        ActivityController<Activity> c = Robolectric.buildActivity(Activity.class).create(); // init in onCreate
        NovaSDK.init(c.get(), new NovaConfig("demo", base()), REC);
        // Pushed onto Host.stack so Host's find, type and tap see this activity.
        Host.stack.add(c.start().postCreate(null).resume().visible());
        Host.settle();
        // Clears any session left by an earlier test, so that login() shows the dialog instead of
        // resuming.
        NovaSDK.logout();
        Host.settle();
        NovaSDK.login();
        Host.settle();
        if (user == null) {
            // The guest path takes three taps: guest, confirming the notice, and dismissing the
            // warning shown after login.
            Host.tap(t("btn_guest"));
            Host.tap(t("btn_continue"));
            Host.tap(t("btn_ok"));
        } else {
            // The name goes into the query unencoded, so test names must stay URL-safe.
            fetch(base() + "/index.php?r=account/register&username=" + user + "&password=secret1");
            Host.type(t("ph_account"), user);
            Host.type(t("ph_password"), "secret1");
            Host.tap(t("btn_login"));
        }
        got.clear();
        NovaSDK.showAccountCenter();
        Host.settle();
        assertTrue(Host.shows(t("account_title")));
        return NovaSDK.getUser().getUid();
    }

    static boolean serverLogin(String user, String pass) throws Exception {
        // True only when the server's reply contains "code":0.
        return fetch(base() + "/index.php?r=account/login&username=" + user + "&password=" + pass).contains("\"code\":0");
    }

    /**
     * Walks up from the label to its first clickable ancestor; the loop has no stop, so a label
     * with no clickable ancestor ends in an exception.
     */
    static View clickable(String text) {
        View v = Host.find(TextView.class, text);
        while (!v.isClickable()) v = (View) v.getParent();
        return v;
    }

    @Test
    public void bindAccount() throws Exception {
        center(null);
        Host.type(t("ph_account"), "carol_1");
        Host.type(t("ph_password"), "secret1");
        Host.type(t("lbl_confirm"), "secret9");
        Host.tap(t("btn_bind"));
        assertTrue(Host.shows(t("msg_pwd_mismatch")));
        // The confirm field still holds secret9, yet the account rule is shown, so the account
        // rule is checked before the password mismatch.
        Host.type(t("ph_account"), "c!");
        Host.tap(t("btn_bind"));
        assertTrue(Host.shows(t("msg_account_rule")));
        Host.type(t("ph_account"), "carol_1");
        Host.type(t("lbl_confirm"), "secret1");
        Host.tap(t("btn_bind"));
        // Exactly one bind event with code 0 and the new name, then the center shows the bound
        // name.
        assertEquals(List.of("bind 0 carol_1"), got);
        assertTrue(Host.shows(t("bind_done_label") + " carol_1"));
        // The former guest can now log in with the bound credentials.
        assertTrue(serverLogin("carol_1", "secret1"));
    }

    @Test
    public void changePassword() throws Exception {
        center("dave_1");
        Host.tap(t("chpwd_title"));
        Host.type(t("lbl_old_password"), "nope123");
        Host.type(t("ph_password"), "newpass1");
        Host.type(t("lbl_confirm"), "newpass1");
        Host.tap(t("btn_change_password"));
        // This text comes from the server and is shown verbatim, not looked up with translate.
        assertTrue(Host.shows("wrong password"));
        Host.type(t("lbl_old_password"), "secret1");
        // Five characters fail the password rule, while seven pass (newpass1); the confirm field
        // still differs, so the password rule is reported before the mismatch.
        Host.type(t("ph_password"), "short");
        Host.tap(t("btn_change_password"));
        assertTrue(Host.shows(t("msg_password_rule")));
        Host.type(t("ph_password"), "newpass1");
        Host.tap(t("btn_change_password"));
        assertTrue(Host.shows(t("chpwd_ok")));
        assertTrue(serverLogin("dave_1", "newpass1"));
    }

    @Test
    public void logoutConfirm() throws Exception {
        center(null);
        // The first tap only opens a confirmation; nothing is logged out yet.
        Host.tap(t("btn_logout"));
        assertTrue(Host.shows(t("confirm_logout")));
        Host.back();
        assertFalse(Host.shows(t("confirm_logout")));
        Host.tap(t("btn_logout"));
        // The second tap hits the confirmation's own button, which carries the same label.
        Host.tap(t("btn_logout"));
        // The logout reason is "user" here, against "switch" for account switching and "deleted"
        // after deletion.
        assertEquals(List.of("logout user"), got);
        assertTrue(Host.shows(t("login_title")));
    }

    @Test
    public void switchAccount() throws Exception {
        center(null);
        // Switching needs no confirmation: it logs out with reason switch and reopens the login.
        Host.tap(t("btn_switch"));
        assertEquals(List.of("logout switch"), got);
        assertTrue(Host.shows(t("login_title")));
        assertEquals(null, NovaSDK.getUser());
    }

    @Test
    public void deleteAccount_typedKeyword() throws Exception {
        String uid = center("erin_1");
        Host.tap(t("del_btn"));
        View yes = clickable(t("del_confirm_yes"));
        // An incomplete keyword keeps the confirm button disabled, and tapping it reports nothing.
        Host.type(t("del_type_ph"), "Delet");
        assertFalse(yes.isEnabled());
        Host.tap(t("del_confirm_yes"));
        assertTrue(got.isEmpty());
        // Lower case with surrounding spaces still enables the button, so the keyword match
        // ignores case and outer whitespace.
        Host.type(t("del_type_ph"), " delete ");
        assertTrue(yes.isEnabled());
        Host.tap(t("del_confirm_yes"));
        // Deletion reports the uid first, then a logout with reason deleted, and the center
        // closes.
        assertEquals(List.of("deleted " + uid, "logout deleted"), got);
        assertFalse(Host.shows(t("account_title")));
        assertFalse(serverLogin("erin_1", "secret1"));
    }

    @Test
    public void scheduledDeletion_countdownAndCancel() throws Exception {
        // With a one-hour delay, the server schedules the deletion instead of performing it.
        SdkServer.setDeleteDelaySeconds(3600);
        center("fred_1");
        Host.tap(t("del_btn"));
        Host.type(t("del_type_ph"), "Delete");
        Host.tap(t("del_confirm_yes"));
        assertTrue(Host.shows(t("del_scheduled")));
        Host.back();
        NovaSDK.showAccountCenter(); // the status comes back from the server
        Host.settle();
        assertTrue(Host.shows(t("del_pending_label")));
        String left = SdkContext.INSTANCE.getUi().countdownView.getText().toString();
        // Right after scheduling the countdown reads 01:00:00, or 00:59:ss if a second has already
        // ticked.
        assertTrue(left, left.equals("01:00:00") || left.startsWith("00:59:"));
        Host.tap(t("del_cancel_btn"));
        assertTrue(Host.shows(t("del_cancelled")));
        assertTrue(Host.shows(t("del_btn")));
        // Cancelling emits no listener event, and the account still logs in.
        assertTrue(got.isEmpty());
        assertTrue(serverLogin("fred_1", "secret1"));
    }

    @Test
    public void scheduledDeletion_countdownRunsOut() throws Exception {
        SdkServer.setDeleteDelaySeconds(2);
        String uid = center("gina_1");
        Host.tap(t("del_btn"));
        Host.type(t("del_type_ph"), "Delete");
        Host.tap(t("del_confirm_yes"));
        // With a 2-second delay, up to 20 settles let the countdown expire; the events then match
        // an immediate deletion.
        for (int i = 0; i < 20 && got.isEmpty(); i++) Host.settle();
        assertEquals(List.of("deleted " + uid, "logout deleted"), got);
    }

    @Test
    public void supportPage() throws Exception {
        String uid = center(null);
        clickable(t("btn_support")).performClick();
        // The support URL is built from the base URL, app_id, the logged-in uid and
        // platform=android.
        assertEquals(base() + "/support.php?app_id=demo&uid=" + uid + "&platform=android",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void backKey_closesConfirmThenCenter() throws Exception {
        center(null);
        Host.tap(t("del_btn"));
        // The first back closes only the delete confirmation, and the second closes the center
        // itself.
        Host.back();
        assertFalse(Host.shows(t("del_type_ph")));
        assertTrue(Host.shows(t("account_title")));
        Host.back();
        assertFalse(Host.shows(t("account_title")));
        assertTrue(got.isEmpty());
    }
}
