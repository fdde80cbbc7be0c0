/*
 * Plays the Lua side of the game shell: static SDKInterface calls go through the game activity's
 * SDK handler, and results are read from the recorded Cocos2dxLuaJavaBridge calls (callback handle
 * plus JSON data), its released handles, and the roles and orders the server recorded. launch()
 * starts MainActivity and logs out any user left over, because SDK state persists across tests. It
 * also clears the recorded Lua calls, so lua() sees only the current test's callbacks. login()
 * registers a unique account over HTTP and logs it in through the dialog, which the other tests
 * build on to check pay, role reports, the account center, OAuth and skipped input.
 */
package com.meldelia.wuhujiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.WindowInsetsController;

import com.galvovel.sdk.NovaSDK;
import com.galvovel.sdk.internal.SdkContext;
import com.galvovel.sdk.internal.Strings;
import com.meldelia.wuhujiang.crashlog.CrashHandler;
import com.meldelia.wuhujiang.platform.SDKGameManager;
import com.meldelia.wuhujiang.youai.MainActivity;
import com.meldelia.wuhujiang.youai.platform.GalvovelPlatform;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Host;
import standin.SdkServer;

/** Jobs 1-5 and 11 of the game shell, from Lua's side through GameActivity's SDK handler. */
@RunWith(RobolectricTestRunner.class)
public class GameShellTest {
    /**
     * Appended to each generated name, so two logins within one nanoTime window still differ.
     */
    static int seq;

    /**
     * Unlike the other test classes there is no freshApp here, so SDK state carries over between
     * tests and launch() must clear it.
     */
    static MainActivity launch() {
        Host.servers();
        Host.stack.clear();
        MainActivity a = Host.launch(MainActivity.class, null);
        if (NovaSDK.getUser() != null) {
            NovaSDK.logout();
            Host.settle();
        }
        Cocos2dxLuaJavaBridge.calls.clear();
        return a;
    }

    /** The data Lua's function {@code handle} was called with, or null. */
    static JSONObject lua(int handle) throws Exception {
        // Returns the first recorded call for the handle, so a second callback on the same handle
        // is never seen.
        for (Cocos2dxLuaJavaBridge.Call c : Cocos2dxLuaJavaBridge.calls) if (c.handle == handle) return new JSONObject(c.data);
        return null;
    }

    static String post(String r, String body) throws Exception {
        // POSTs a form body to index.php?r=<route>; getInputStream throws on an HTTP error status,
        // failing the test.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("galvovel.serverUrl") + "/index.php?r=" + r).openConnection();
        c.setDoOutput(true);
        try (OutputStream o = c.getOutputStream()) { o.write(body.getBytes(StandardCharsets.UTF_8)); }
        try (InputStream i = c.getInputStream()) { return new String(i.readAllBytes(), StandardCharsets.UTF_8); }
    }

    /** Lua asks for login with {@code cb}; the user logs in to a fresh account through the dialog. */
    static String login(int cb) throws Exception {
        // For example, nanoTime 1234567890123 keeps 67890123, and with seq 0 the name is
        // "shell678901230".
        String name = "shell" + System.nanoTime() % 100000000 + seq++;
        post("account/register", "username=" + name + "&password=secret1");
        // cb is the Lua function handle that receives the login result.
        SDKInterface.gotoSDKLogIn(cb);
        Host.settle();
        Host.type(Strings.translate("ph_account"), name);
        Host.type(Strings.translate("ph_password"), "secret1");
        Host.tap(Strings.translate("btn_login"));
        return name;
    }

    @Test
    public void launchCreatesPlatformInitsSdkAndGoesImmersive() {
        MainActivity a = launch();
        assertTrue(SDKGameManager.getSDK() instanceof GalvovelPlatform);
        assertTrue(SdkContext.INSTANCE.initialized);
        assertEquals(System.getProperty("galvovel.serverUrl"), SdkContext.INSTANCE.baseUrl);
        // Launching installs CrashHandler as the JVM's default uncaught-exception handler.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        WindowInsetsController c = a.getWindow().getInsetsController();
        assertEquals(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE, c.getSystemBarsBehavior());
        // Each reset to the default behaviour proves that the following resume, and then the focus
        // change, reapply swipe-to-show bars.
        c.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_DEFAULT);
        Host.top().pause().resume();
        assertEquals(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE, c.getSystemBarsBehavior());
        c.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_DEFAULT);
        a.onWindowFocusChanged(true);
        assertEquals(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE, c.getSystemBarsBehavior());
    }

    @Test
    public void loginThroughDialogSendsUserToLua() throws Exception {
        launch();
        String name = login(7);
        JSONObject r = lua(7);
        assertNotNull(r);
        // The shell reports platform type 210, as a string here and as an int from
        // getPlatformType.
        assertEquals("210", r.getString("sdktype"));
        assertEquals(name, r.getString("username"));
        // openid is the uid the server ties to the issued token; userid repeats it, and
        // accessToken repeats the token.
        assertEquals(r.getString("openid"), SdkServer.ticketUid(r.getString("token")));
        assertEquals(r.getString("openid"), r.getString("userid"));
        assertEquals(r.getString("token"), r.getString("accessToken"));
        // The timestamp is in seconds and must lie within a minute of now.
        assertTrue(Math.abs(r.getLong("timestamp") - System.currentTimeMillis() / 1000) < 60);
        // The handle is released once the result has been delivered.
        assertTrue(Cocos2dxLuaJavaBridge.released.contains(7));
    }

    @Test
    public void payGoesToStoreAndUnpaidComesBackFailed() throws Exception {
        launch();
        login(1);
        // orderid becomes the server's cp_order_id, and payId is reported back as both productId
        // and packageId.
        SDKInterface.gotoSDKPay("{\"payId\":\"gem60\",\"orderid\":\"cp-1\",\"roleId\":\"r1\",\"serverId\":\"s1\","
                + "\"productname\":\"60 gems\",\"amount\":\"0.99\"}", 8);
        Host.settle();
        JSONObject r = lua(8);
        assertEquals("210", r.getString("sdktype"));
        assertEquals("gem60", r.getString("productId"));
        assertEquals("gem60", r.getString("packageId"));
        assertEquals("cp-1", r.getString("cpOrderId"));
        // The store purchase never completes, so Lua gets failed and the server order stays
        // unpaid.
        assertEquals("failed", r.getString("result"));
        assertTrue(r.has("message"));
        Map<String, String> o = SdkServer.orders().get(SdkServer.orders().size() - 1);
        assertEquals(o.get("order_id"), r.getString("orderId"));
        assertEquals("cp-1", o.get("cp_order_id"));
        assertEquals("unpaid", o.get("status"));
    }

    @Test
    public void roleReportsReachServerAsEnterCreateLevelup() throws Exception {
        launch();
        login(1);
        int n = SdkServer.roles().size();
        SDKInterface.notifyRoleCreate("{\"serverId\":\"s1\",\"serverName\":\"One\",\"roleId\":\"r9\",\"roleName\":\"Zhao\",\"roleLevel\":\"1\"}");
        SDKInterface.notifyLoginGame("{\"serverId\":\"s1\",\"serverName\":\"One\",\"roleId\":\"r9\",\"roleName\":\"Zhao\",\"roleLevel\":\"1\",\"vipLevel\":\"2\"}");
        // The level-up carries only roleLevel, yet the server row holds the role and server from
        // the earlier reports, so the handler remembers the last reported role.
        SDKInterface.notifyRoleLevelUp("{\"roleLevel\":\"12\"}");
        Host.settle();
        List<Map<String, String>> roles = SdkServer.roles().subList(n, SdkServer.roles().size());
        assertEquals(3, roles.size());
        Map<String, String> level = new java.util.HashMap<>(); // event -> role_level (the requests race each other)
        for (Map<String, String> r : roles) {
            level.put(r.get("event"), r.get("role_level"));
            assertEquals("r9|Zhao|s1|One", r.get("role_id") + "|" + r.get("role_name") + "|" + r.get("server_id") + "|" + r.get("server_name"));
            // Only the enter event carries vip_level ("2"); create and levelup send an empty
            // string.
            assertEquals("enter".equals(r.get("event")) ? "2" : "", r.get("vip_level"));
        }
        assertEquals(Map.of("create", "1", "enter", "1", "levelup", "12"), level);
    }

    @Test
    public void accountCenterSwitchAccountAndQueries() throws Exception {
        launch();
        String name = login(1);
        SDKInterface.gotoSDKAccountCenter();
        Host.settle();
        assertTrue(Host.shows(Strings.translate("account_title")));
        SDKInterface.switchAccount();
        Host.settle();
        assertNull(NovaSDK.getUser());
        assertTrue(Host.shows(Strings.translate("login_title")));
        // The single call is the login callback, so switching account sends Lua nothing.
        assertEquals(1, Cocos2dxLuaJavaBridge.calls.size());
        assertEquals(210, SDKInterface.getPlatformType());
        assertFalse(SDKInterface.hasChannelCenter());
        assertFalse(SDKInterface.getOwnSdkOpenState());
    }

    @Test
    public void oauthRedirectThroughOnNewIntentLogsIn() throws Exception {
        launch();
        SDKInterface.gotoSDKLogIn(5);
        Host.settle();
        Host.tap(Strings.translate("btn_google"));
        String state = SdkContext.INSTANCE.oauth.state;
        assertNotNull(state);
        // Completes the Google authorization on the server for this state, as the browser would.
        new URL(System.getProperty("galvovel.serverUrl") + "/oauth_google.php?state=" + state).openStream().close();
        Host.top().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("novavua3q://oauth?state=" + state)));
        // The clock stands still, so only the redirect (not the poller's next scheduled poll) can log in.
        for (int i = 0; i < 100 && lua(5) == null; i++) {
            // Real sleeps are needed because the network reply arrives off the main thread; 100
            // rounds of 30 ms give about three seconds.
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
        JSONObject r = lua(5);
        assertNotNull(r);
        assertEquals("google", NovaSDK.getUser().getLoginType());
        assertEquals(r.getString("openid"), NovaSDK.getUser().getUid());
    }

    @Test
    public void handlerSkipsBadLevelsUnreportedRolesAndMissingCallbacks() throws Exception {
        launch();
        // Handle 0 means no callback, so no Lua call is recorded.
        login(0);
        assertTrue(Cocos2dxLuaJavaBridge.calls.isEmpty());
        int n = SdkServer.roles().size();
        // A level-up before any role was reported is skipped.
        SDKInterface.notifyRoleLevelUp("{\"roleLevel\":\"3\"}");
        // A login report without roleId is skipped, and it leaves the next level-up without a role
        // as well.
        SDKInterface.notifyLoginGame("{\"serverId\":\"s1\",\"roleName\":\"NoId\"}");
        SDKInterface.notifyRoleLevelUp("{\"roleLevel\":\"4\"}");
        // The only report that reaches the server; the later level-ups are skipped for a
        // non-numeric value, a missing roleLevel key and null input.
        SDKInterface.notifyRoleCreate("{\"serverId\":\"s2\",\"roleId\":\"r2\"}");
        SDKInterface.notifyRoleLevelUp("{\"roleLevel\":\"lv5\"}");
        SDKInterface.notifyRoleLevelUp("{\"level\":\"6\"}");
        SDKInterface.notifyRoleLevelUp(null);
        // Without orderid, payCode becomes the cp_order_id; callback 0 again means nothing is sent
        // to Lua.
        SDKInterface.gotoSDKPay("{\"payId\":\"gem60\",\"payCode\":\"pc-2\",\"roleId\":\"r2\",\"serverId\":\"s2\"}", 0);
        Host.settle();
        List<Map<String, String>> roles = SdkServer.roles().subList(n, SdkServer.roles().size());
        assertEquals(1, roles.size());
        assertEquals("create", roles.get(0).get("event"));
        Map<String, String> o = SdkServer.orders().get(SdkServer.orders().size() - 1);
        assertEquals("pc-2", o.get("cp_order_id"));
        assertTrue(Cocos2dxLuaJavaBridge.calls.isEmpty());
    }
}
