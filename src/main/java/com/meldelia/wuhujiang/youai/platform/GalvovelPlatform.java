/*
 * Bridges the game's Lua layer to the Nova SDK. initSDK keeps the activity and starts SDK init.
 * showLoginScene and showPayScene store Lua callback ids, which the shared listener later uses to
 * send login and pay results through sendDataToLua. A login requested before onInit arrives is
 * deferred through loginPending and started from onInit. Role submissions cache the last server
 * and role, so a later level-up report needs only the new level. SDK calls made from the
 * overridden entry points are wrapped so that a thrown error is logged and not rethrown.
 */
package com.meldelia.wuhujiang.youai.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.meldelia.wuhujiang.platform.SDKAbstract;
import com.galvovel.sdk.NovaConfig;
import com.galvovel.sdk.NovaListenerAdapter;
import com.galvovel.sdk.NovaPayParams;
import com.galvovel.sdk.NovaPayResult;
import com.galvovel.sdk.NovaRoleInfo;
import com.galvovel.sdk.NovaSDK;
import com.galvovel.sdk.NovaUser;

import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Galvovel SDK 对接层.
 *
 * 登录结果与支付结果均通过 sendDataToLua 回调给 Lua.
 */
public class GalvovelPlatform extends SDKAbstract
{
    private static final String tag = "GalvovelPlatform";

    /**
     * The system properties galvovel.appId and galvovel.serverUrl override these built-in values.
     * They are read once, when the class loads.
     */
    private static final String APP_ID     = System.getProperty("galvovel.appId", "YOUR_APP_ID");
    private static final String SERVER_URL = System.getProperty("galvovel.serverUrl", "https://sdk.example");

    private Activity activity = null;

    /**
     * These are Lua callback ids, and 0 means none is registered, in which case the listener skips
     * sending. Each showLoginScene or showPayScene call overwrites its id, so only the latest
     * request receives a result.
     */
    private int loginCallback = 0;
    private int payCallback   = 0;

    /**
     * A login asked for while initDone is false sets loginPending. onInit then clears the flag and
     * starts that login once.
     */
    private boolean initDone   = false;
    private boolean loginPending = false;

    // 最近一次上报的角色信息, 用于 levelup 时补齐字段
    private String lastServerId   = "";
    private String lastServerName = "";
    private String lastRoleId     = "";
    private String lastRoleName   = "";
    private String lastRoleLevel  = "";

    private final NovaListenerAdapter listener = new NovaListenerAdapter()
    {
        @Override
        public void onInit(int code, String msg)
        {
            Log.i(tag, "onInit code=" + code + " msg=" + msg);
            // initDone is set whatever the code, so after a failed init, later showLoginScene
            // calls still go straight to NovaSDK.login.
            initDone = true;
            if (loginPending)
            {
                // The flag is cleared before login starts, so a repeated onInit does not start a
                // second login.
                loginPending = false;
                NovaSDK.login();
            }
        }

        @Override
        public void onLogin(NovaUser user)
        {
            Log.i(tag, "onLogin uid=" + (user != null ? user.getUid() : "null"));
            sendLoginToLua(user);
        }

        @Override
        public void onLoginFail(int code, String msg, String loginType)
        {
            Log.e(tag, "onLoginFail code=" + code + " msg=" + msg + " type=" + loginType);
        }

        @Override
        public void onLogout(String reason)
        {
            Log.i(tag, "onLogout reason=" + reason);
        }

        @Override
        public void onPay(NovaPayResult r)
        {
            Log.i(tag, "onPay status=" + r.status + " code=" + r.code + " orderId=" + r.orderId);
            // If no activity is stored or no pay callback is registered, the result is only
            // logged.
            if (activity == null || payCallback == 0) return;

            HashMap<String, String> data = new HashMap<>();
            data.put("sdktype",     String.valueOf(getSDKType()));
            data.put("productId",  r.productId  != null ? r.productId  : "");
            // packageId carries the same value as productId, and a null productId gives empty
            // strings for both.
            data.put("packageId",  r.productId  != null ? r.productId  : "");
            data.put("orderId",    r.orderId    != null ? r.orderId    : "");
            data.put("cpOrderId",  r.cpOrderId  != null ? r.cpOrderId  : "");
            // Only the exact status "success" counts. Any other status, including null, sends
            // result=failed together with the SDK message or an empty string.
            if ("success".equals(r.status))
            {
                data.put("result", "success");
            }
            else
            {
                data.put("result", "failed");
                data.put("message", r.msg != null ? r.msg : "");
            }
            sendDataToLua((Cocos2dxActivity) activity, payCallback, data);
        }
    };

    // --------- 生命周期 ---------

    @Override
    public void initSDK(Context ctx)
    {
        // The context must be an Activity. It is kept so it can be cast to Cocos2dxActivity when
        // results are sent to Lua.
        activity = (Activity) ctx;
        Log.i(tag, "initSDK");

        try
        {
            // Only language and debug are set, both to their default values. Every other option
            // keeps its NovaConfig default, and build() returns a separate copy.
            NovaConfig cfg = new NovaConfig.Builder(APP_ID, SERVER_URL)
                    .language("auto")
                    .debug(false)
                    .build();
            NovaSDK.init(activity, cfg, listener);
        }
        catch (Throwable t)
        {
            Log.e(tag, "NovaSDK.init failed: " + t.getMessage(), t);
        }
    }

    // --------- 登录 ---------

    @Override
    public void showLoginScene(Bundle args)
    {
        // The id is stored before the init check, so it is in place whether login starts now or
        // later from onInit.
        loginCallback = args.getInt("luaCallbackFunction", 0);
        Log.i(tag, "showLoginScene callback=" + loginCallback);

        try
        {
            if (initDone)
            {
                NovaSDK.login();
            }
            else
            {
                // 等 onInit 回来再自动 NovaSDK.login
                loginPending = true;
            }
        }
        catch (Throwable t)
        {
            Log.e(tag, "NovaSDK.login failed: " + t.getMessage(), t);
        }
    }

    @Override
    public void loginGame(Bundle args)
    {
        submitRole("enter", args);
    }

    // --------- 角色上报 ---------

    @Override
    public void onRoleCreate(Bundle args)
    {
        submitRole("create", args);
    }

    @Override
    public void onRoleLevelUp(int level)
    {
        // A level-up is reported only after an enter or create submission has cached a role id.
        // Otherwise it is logged and dropped.
        if (lastRoleId.isEmpty())
        {
            Log.w(tag, "onRoleLevelUp(" + level + ") 前没有角色上报, 跳过");
            return;
        }
        lastRoleLevel = String.valueOf(level);
        try
        {
            // Uses the cached server and role with the event "levelup". vipLevel and power are not
            // cached, so they are not set on this report.
            NovaRoleInfo ri = new NovaRoleInfo("levelup", lastServerId, lastRoleId);
            ri.serverName = lastServerName;
            ri.roleName   = lastRoleName;
            ri.roleLevel  = lastRoleLevel;
            NovaSDK.submitRole(ri);
            Log.i(tag, "submitRole levelup serverId=" + lastServerId
                    + " roleId=" + lastRoleId + " level=" + level);
        }
        catch (Throwable t)
        {
            Log.e(tag, "submitRole(levelup) failed: " + t.getMessage());
        }
    }

    /**
     * Shared by loginGame (event "enter") and onRoleCreate (event "create"). If serverId or roleId
     * is empty, nothing is cached or sent, and the previously cached role stays in place for
     * level-ups.
     */
    private void submitRole(String ev, Bundle args)
    {
        if (args == null) return;
        try
        {
            String serverId = args.getString("serverId", "");
            String roleId   = args.getString("roleId",   "");
            if (serverId.isEmpty() || roleId.isEmpty())
            {
                Log.w(tag, "submitRole(" + ev + ") 跳过: serverId/roleId 为空");
                return;
            }
            // The cache is written before submitRole, so a later level-up still has this role even
            // if the submit below throws.
            lastServerId   = serverId;
            lastServerName = args.getString("serverName", "");
            lastRoleId     = roleId;
            lastRoleName   = args.getString("roleName",  "");
            // getString returns the default when a key holds another type. For example, a
            // roleLevel stored as an int arrives here as an empty string.
            lastRoleLevel  = args.getString("roleLevel", "");

            NovaRoleInfo ri = new NovaRoleInfo(ev, serverId, roleId);
            ri.serverName = lastServerName;
            ri.roleName   = lastRoleName;
            ri.roleLevel  = lastRoleLevel;
            ri.vipLevel   = args.getString("vipLevel",   "");
            ri.power      = args.getString("power",      "");
            NovaSDK.submitRole(ri);
            Log.i(tag, "submitRole " + ev + " serverId=" + serverId
                    + " roleId=" + roleId + " level=" + lastRoleLevel);
        }
        catch (Throwable t)
        {
            Log.e(tag, "submitRole(" + ev + ") failed: " + t.getMessage());
        }
    }

    // --------- 支付 ---------

    @Override
    public void showPayScene(Bundle args)
    {
        payCallback = args.getInt("luaCallbackFunction", 0);

        // 商店 productId 由 payId 传入; 服务端订单号 orderid 作为 cpOrderId 上报.
        // 若 orderid 空, 回退到 payCode.
        String productId = args.getString("payId", "");
        // getString with a default never returns null here. Example: with an empty orderid and
        // payCode "P1", cpOrderId becomes "P1"; if both are empty, cpOrderId stays empty.
        String cpOrderId = args.getString("orderid", "");
        if (cpOrderId == null || cpOrderId.isEmpty())
        {
            cpOrderId = args.getString("payCode", "");
        }

        // payId 为空或 "0" 时多半是充值面板商品未配置 linkId, 仍原样透传.
        if (productId == null || productId.isEmpty() || "0".equals(productId))
        {
            Log.e(tag, "showPayScene: no store productId (payId=" + productId
                    + "), 充值面板商品列表 linkId 未配置? cpOrderId=" + cpOrderId);
        }
        Log.i(tag, "showPayScene productId=" + productId + " cpOrderId=" + cpOrderId);

        try
        {
            NovaPayParams p = new NovaPayParams(
                    cpOrderId,
                    productId,
                    args.getString("roleId",   ""),
                    args.getString("serverId", ""));
            // The Bundle key is the lowercase "productname", unlike the camelCase keys around it.
            // currency and extra are not set, so they stay empty.
            p.productName = args.getString("productname", "");
            p.roleName    = args.getString("roleName",    "");
            p.serverName  = args.getString("serverName",  "");
            p.amount      = args.getString("amount",      "");

            NovaSDK.pay(p);
        }
        catch (Throwable t)
        {
            Log.e(tag, "NovaSDK.pay failed: " + t.getMessage(), t);
        }
    }

    // --------- 账号相关 ---------

    @Override
    public void switchAccount(Bundle args)
    {
        try { NovaSDK.switchAccount(); }
        catch (Throwable t) { Log.e(tag, "switchAccount failed: " + t.getMessage()); }
    }

    @Override
    public void enterChannelAccountCenter()
    {
        try { NovaSDK.showAccountCenter(); }
        catch (Throwable t) { Log.e(tag, "showAccountCenter failed: " + t.getMessage()); }
    }

    // --------- 生命周期转发 ---------

    @Override
    public void resume()
    {
        // Forwarded without arguments; a failure is only logged.
        try { NovaSDK.onResume(); }
        catch (Throwable t) { Log.e(tag, "onResume failed: " + t.getMessage()); }
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        try { NovaSDK.onNewIntent(intent); }
        catch (Throwable t) { Log.e(tag, "onNewIntent failed: " + t.getMessage()); }
    }

    // --------- 内部工具 ---------

    /**
     * 登录结果转给 Lua. 字段:
     *   sdktype     - 平台标识
     *   timestamp   - 秒级
     *   token       - 登录凭证 (Ticket)
     *   accessToken - 同 token
     *   openid      - 平台用户 ID (uid)
     *   userid      - 同 openid
     *   username    - 平台用户名
     */
    private void sendLoginToLua(NovaUser user)
    {
        // Without an activity or a registered login callback, the login result is dropped.
        if (activity == null || loginCallback == 0) return;

        HashMap<String, String> data = new HashMap<>();
        data.put("sdktype",     String.valueOf(getSDKType()));
        // The timestamp is in whole seconds by integer division. For example, 1700000000123 ms
        // becomes 1700000000.
        data.put("timestamp",  String.valueOf(System.currentTimeMillis() / 1000));
        if (user != null)
        {
            // The ticket fills both token and accessToken, and the uid fills both openid and
            // userid. Any getter that returns null becomes an empty string.
            data.put("token",       user.getTicket()    != null ? user.getTicket()    : "");
            data.put("accessToken", user.getTicket()    != null ? user.getTicket()    : "");
            data.put("openid",      user.getUid()       != null ? user.getUid()       : "");
            data.put("userid",      user.getUid()       != null ? user.getUid()       : "");
            data.put("username",    user.getUsername()  != null ? user.getUsername()  : "");
        }
        else
        {
            // A null user sends empty token, openid and userid values, and the payload carries no
            // accessToken or username keys.
            data.put("token",  "");
            data.put("openid", "");
            data.put("userid", "");
        }
        sendDataToLua((Cocos2dxActivity) activity, loginCallback, data);
    }

    /** 平台标识. */
    @Override
    public int getSDKType()
    {
        // This constant is sent as sdktype in every login and pay payload.
        return 210;
    }
}
