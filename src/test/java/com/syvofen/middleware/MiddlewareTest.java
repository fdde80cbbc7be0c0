/*
 * Robolectric tests of MOwnerSDKHelper, the middleware that a channel platform calls for status,
 * login, switch account, role records and pay, run against a local middleware server and a
 * recording OwnerSDK. The server's status answer sets the helper's open state: types 1 and 2 make
 * it open, 0 closed. An open helper handles login and pay itself through the bind screens and
 * OwnerSDK, while a closed one hands switch account, login and pay to the channel callback,
 * counted in channelCalls. Each test resets the server and the recorded calls, then launches a
 * fresh MainActivity for the helpers to use.
 */
package com.syvofen.middleware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.meldelia.wuhujiang.MOwnerSDKHelper;
import com.meldelia.wuhujiang.SDKInterface;
import com.meldelia.wuhujiang.platform.SDKGameManager;
import com.meldelia.wuhujiang.youai.MainActivity;
import com.syvofen.middleware.utils.BindActivity;
import com.syvofen.middleware.utils.DBImpl;
import com.syvofen.middleware.utils.UserInfo;
import com.syvofen.sdk.OwnerSDK;

import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Host;
import standin.MiddlewareServer;

/** The middleware as a channel platform drives it: MOwnerSDKHelper on the game activity, with its channel info. */
@RunWith(RobolectricTestRunner.class)
public class MiddlewareTest {
    private MainActivity main;
    /**
     * A one-element array, so the channel lambdas can count how often the middleware falls back to
     * the channel.
     */
    private final int[] channelCalls = new int[1];

    @Before
    public void setUp() {
        Host.servers();
        MiddlewareServer.reset();
        // The channel info below carries "key1"; setting a different key on the server makes
        // binding fail with a sign error.
        MiddlewareServer.setAppKey("key1");
        OwnerSDK.calls.clear();
        Cocos2dxLuaJavaBridge.calls.clear();
        Host.stack.clear();
        main = Host.launch(MainActivity.class, null);
    }

    /** A channel platform's helper, after the middleware server answered status {@code type}. */
    private MOwnerSDKHelper helper(int type) {
        MiddlewareServer.setStatus(type, "bind to go on");
        // 210 is what the server stores as user_type and what Lua receives as sdktype.
        MOwnerSDKHelper h = new MOwnerSDKHelper(SDKGameManager.getSDK(), main, 210,
                new MOwnerSDKHelper.OwnerSDKChannelInfo("app1", "key1", "mkt", false));
        // the status answer may come after settle's quiet spell on a cold start
        for (int i = 0; i < 40 && h.getOpenState() != (type == 1 || type == 2); i++) Host.settle();
        return h;
    }

    private static Bundle bundle(String... kv) {
        Bundle b = new Bundle();
        // The arguments are key, value pairs stored as string extras; an odd count throws when it
        // reads past the end.
        for (int i = 0; i < kv.length; i += 2) b.putString(kv[i], kv[i + 1]);
        return b;
    }

    private void record(MOwnerSDKHelper h, String uid, String roleId, String level) {
        // The uid becomes part of the stored open id, as package_uid_OWNSDK.
        h.doRecord(bundle("openid", uid, "serverId", "s1", "roleId", roleId, "roleName", "Hero" + roleId, "roleLevel", level));
    }

    private void login(MOwnerSDKHelper h, int lua) {
        Bundle b = new Bundle();
        b.putInt("luaCallbackFunction", lua);
        h.doLogin(b, () -> channelCalls[0]++);
        Host.settle();
    }

    private static JSONObject lua(int handle) throws Exception {
        for (Cocos2dxLuaJavaBridge.Call c : Cocos2dxLuaJavaBridge.calls) if (c.handle == handle) return new JSONObject(c.data);
        throw new AssertionError("no Lua callback " + handle + " in " + Cocos2dxLuaJavaBridge.calls);
    }

    @Test
    public void statusFromServerSetsOpenState() {
        MOwnerSDKHelper h = helper(1);
        // When open, switch account stays inside the middleware and the channel is not called;
        // SDKInterface's static open state follows the helper.
        assertTrue(OwnerSDK.calls.contains("init app1 "));
        assertTrue(h.getOpenState());
        assertTrue(SDKInterface.getOwnSdkOpenState());
        h.doSwitchAccount(() -> channelCalls[0]++);
        assertEquals(0, channelCalls[0]);
        h = helper(0);
        assertFalse(h.getOpenState());
        assertFalse(SDKInterface.getOwnSdkOpenState());
        // When closed, both switch account and login fall to the channel, which makes two calls.
        h.doSwitchAccount(() -> channelCalls[0]++);
        login(h, 5);
        assertEquals(2, channelCalls[0]);
    }

    @Test
    public void roleListBindsAccountAndLogsIn() throws Exception {
        // A role recorded while closed appears in the open helper's role list as unbound; binding
        // it with an account and password creates a server user.
        record(helper(0), "42", "7", "10");
        MOwnerSDKHelper h = helper(1);
        login(h, 9);
        assertTrue(Host.shows("bind to go on"));
        Host.tap("s1 Hero7 10 未绑定");
        Host.type("账号", "u1");
        Host.type("密码", "p1");
        Host.tap("确定");
        Host.tap("进入游戏");
        Map<String, String> user = MiddlewareServer.users().get(0);
        assertEquals(main.getPackageName() + "_42_OWNSDK", user.get("link_id"));
        assertEquals("210", user.get("user_type"));
        JSONObject data = lua(9);
        assertEquals("210", data.getString("sdktype"));
        assertEquals(user.get("token"), data.getString("token"));
        // The "other" field is the server's openid with "_YASDK" appended.
        assertEquals(user.get("openid") + "_YASDK", data.getString("other"));
        assertTrue(data.getString("timestamp").matches("\\d+"));

        // bound now: the role goes straight to the result screen (code "2"), which signs in through the owner SDK
        login(h, 11);
        Host.tap("s1 Hero7 10 已绑定");
        Host.tap("进入游戏");
        // A bound role signs in through OwnerSDK, and the server's login_key, not its token,
        // becomes the Lua token.
        assertTrue(OwnerSDK.calls.contains("login 1111"));
        assertEquals(user.get("openid") + "_YASDK", lua(11).getString("other"));
        assertEquals(user.get("login_key"), lua(11).getString("token"));
    }

    @Test
    public void bindWithWrongSignFails() {
        MiddlewareServer.setAppKey("other");
        record(helper(0), "43", "8", "3");
        login(helper(1), 9);
        Host.tap("s1 Hero8 3 未绑定");
        Host.type("账号", "u2");
        Host.type("密码", "p2");
        Host.tap("确定");
        assertTrue(Host.shows("账号绑定失败：sign error"));
        // Going back from the failure message returns to BindActivity, with no user stored and
        // nothing sent to Lua.
        Host.tap("返回");
        assertTrue(Host.top().get() instanceof BindActivity);
        assertTrue(MiddlewareServer.users().isEmpty());
        assertTrue(Cocos2dxLuaJavaBridge.calls.isEmpty());
    }

    @Test
    public void autoLoginTypeCallsOwnerSdk() throws Exception {
        // A saved open_id and login_key are what status type 2 logs in with through OwnerSDK,
        // without the bind screens or the channel.
        main.getSharedPreferences("owner_sdk", 0).edit().putString("open_id", "a_OWNSDK").putString("login_key", "k9").commit();
        login(helper(2), 9);
        assertEquals("login 1111", OwnerSDK.calls.get(OwnerSDK.calls.size() - 1));
        assertEquals(0, channelCalls[0]);
        assertEquals("a_OWNSDK", lua(9).getString("other"));
        assertEquals("k9", lua(9).getString("token"));
    }

    @Test
    public void recordUpsertsRowsAndPayGoesByState() {
        MOwnerSDKHelper h = helper(0);
        record(h, "50", "1", "5");
        // The same role id updates its row in place (level 5 becomes 6), and a new role id adds a
        // row, giving 2 rows in all.
        record(h, "50", "1", "6");
        record(h, "50", "2", "1");
        List<UserInfo> rows = new DBImpl().getUserInfos(main);
        assertEquals(2, rows.size());
        UserInfo r = rows.get(0).getUserId().equals("1") ? rows.get(0) : rows.get(1);
        assertEquals("6", r.getLevel());
        assertEquals(main.getPackageName() + "_50_OWNSDK", r.getOpenId());
        assertEquals("Hero1", r.getUserName());
        // A closed helper passes pay to the channel.
        h.doPay(bundle("serverId", "s1", "roleName", "Hero1", "amount", "60", "payCode", "g1"), () -> channelCalls[0]++);
        assertEquals(1, channelCalls[0]);

        h = helper(1);
        record(h, "50", "3", "1");
        // Recording while open adds no row.
        assertEquals(2, new DBImpl().getUserInfos(main).size());
        h.doPay(bundle("serverId", "s1", "roleName", "Hero1", "amount", "60", "payCode", "g1"), () -> channelCalls[0]++);
        // An open helper pays through OwnerSDK, with "_210" appended to the pay code, and the
        // channel count stays at 1.
        assertEquals("pay 1111 s1 Hero1 60 g1_210", OwnerSDK.calls.get(OwnerSDK.calls.size() - 1));
        assertEquals(1, channelCalls[0]);
    }
}
