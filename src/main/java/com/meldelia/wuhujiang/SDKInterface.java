/*
 * Static entry points, most of which forward a request to the game activity's SDK handler through
 * NUtil.handleMsg. Each request is a Message whose what is a fixed code, optionally carrying JSON
 * parameters and a Lua function id. Every forwarding method uses a distinct code, and because
 * handleMsg only posts the message, these calls return before the request is handled.
 * getPlatformType and hasChannelCenter ask SDKGameManager directly, and getOwnSdkOpenState returns
 * the flag cached by MOwnerSDKHelper. Requests made while GameActivity.getGameActivity returns
 * null are dropped.
 */
package com.meldelia.wuhujiang;

import android.os.Handler;
import android.util.Log;

import com.meldelia.wuhujiang.platform.SDKGameManager;

public class SDKInterface {

    /**
     * Public copies of the Lua function ids last given to gotoSDKLogIn or showChannelCenterSprite
     * (loginCallback) and to setSwitchAccountCallback (switchCallback). The same ids also travel
     * in the message bundle.
     */
    public static int loginCallback;
    public static int switchCallback;
    static private final String tag = "SDKInterface";

    static public void test(String str)
    {
        System.out.println(str);
    }

    /**
     * 获取handler
     * @return
     */
    private static Handler getHandler(){
        // Returns null when no GameActivity exists, which makes handleMsg drop the message.
        GameActivity activity = GameActivity.getGameActivity();
        if(activity == null)
            return null;
        return activity.getSDKHandler();
    }

    public static void gotoSDKLogIn(int luaCallbackFunction)
    {
        loginCallback = luaCallbackFunction;
        // Passing null params means the bundle holds only luaCallbackFunction, or the message
        // carries no data when the id is 0.
        NUtil.handleMsg(10, null, luaCallbackFunction, getHandler());
    }

    public static void gotoSDKAccountCenter()
    {
        NUtil.handleMsg(23, null, 0, getHandler());
    }

    public static void showChannelCenterSprite(int luaCallbackFunction)
    {
        System.out.println("static showChannelCenterSprite");
        // Overwrites the same loginCallback slot as gotoSDKLogIn, so whichever of the two ran last
        // is kept.
        loginCallback = luaCallbackFunction;
        NUtil.handleMsg(32, null, luaCallbackFunction, getHandler());
    }

    public static void setSDKParams(String params)
    {
        Log.i(tag, String.format("接收到调用%s,prams:%s", "setSDKParams.SET_SDKPARAMS", params));
        // params must be a flat JSON object string, and NUtil.parseParams turns each of its fields
        // into a Bundle string.
        NUtil.handleMsg(29, params, 0, getHandler());
    }

    public static void loginServer(String params)
    {
        Log.i(tag, "接收到调用SDKMsgHandler.LOGIN_SERVER");
        NUtil.handleMsg(24, params, 0, getHandler());
    }
    public static void chooseServer(String params)
    {
        Log.i(tag, "接收到调用SDKMsgHandler.CHOOSE_SERVER");
        NUtil.handleMsg(16, params, 0, getHandler());
    }
    public static void switchAccount()
    {
        NUtil.handleMsg(22, null, 0, getHandler());
    }

    public static void enterChannelCenter(int luaCallbackFunction)
    {
        NUtil.handleMsg(13, null, luaCallbackFunction, getHandler());
    }

    public static void enterChannelHomePage()
    {

        NUtil.handleMsg(18, null, 0, getHandler());
    }
    public static void enterChannelBBSUrl()
    {
        NUtil.handleMsg(19, null, 0, getHandler());
    }
    public static void enterChannelSharePage()
    {
        NUtil.handleMsg(30, null, 0, getHandler());
    }
    public static void enterChannelSharePage_Chouka(String params)
    {
        NUtil.handleMsg(31, params, 0, getHandler());
    }

    public static void  gotoSDKPay(String params, int luaCallbackFunction)
    {
        Log.i(tag, String.format("接收到调用SDKMsgHandler.%s", "OPEN_SDK_PAY"));
        // The handler receives the fields of params and, when the id is nonzero, the Lua id under
        // luaCallbackFunction.
        NUtil.handleMsg(11, params, luaCallbackFunction, getHandler());
    }

    public static int getPlatformType()
    {
        // Runs synchronously on the caller's thread instead of going through the handler, so the
        // value is returned at once.
        return SDKGameManager.getSDK().getSDKType();
    }

    public static  void notifyLoginGame(String params)
    {
        Log.i(tag, String.format("接收到调用%s", "SDKMsgHandler.END_LOGIN_PART"));
        NUtil.handleMsg(12, params, 0, getHandler());
    }

    public static void checkAntiaddictedStatus(int luaCallbackFunction)
    {
        NUtil.handleMsg(27, null, luaCallbackFunction, getHandler());
    }

    public static void gotoRealName()
    {
        NUtil.handleMsg(28, null, 0, getHandler());
    }

    public static void upgradVersions(int luaCallbackFunction)
    {
        NUtil.handleMsg(15, null, luaCallbackFunction, getHandler());
    }

    public static void notifyRoleLevelUp(String params)
    {
        Log.i(tag, String.format("接收到调用%s", "SDKMsgHandler.Notify_Role_LevelUp"));
        NUtil.handleMsg(20, params, 0, getHandler());
    }

    public static void saveUserInfoPath(String filePath)
    {
        Log.i(tag, String.format("接收到调用%s", "SDKMsgHandler.saveUserInfoPath"));
        NUtil.handleMsg(37, filePath, 0, getHandler());
    }

    public static void notifyRoleCreate(String params)
    {
        Log.i(tag, String.format("接收到调用%s", "SDKMsgHandler.Notify_Role_Create"));
        NUtil.handleMsg(21, params, 0, getHandler());
    }
    public static void enterFanKuiCenter(String params)
    {
        Log.i(tag, String.format("接收到调用%s", "SDKMsgHandler.SDK_FANKUI"));
        NUtil.handleMsg(26, params, 0, getHandler());
    }

    public static void setSwitchAccountCallback(int luaCallbackFunction)
    {
        switchCallback = luaCallbackFunction;
        // The id is kept in switchCallback and also sent with the message.
        NUtil.handleMsg(33, null, luaCallbackFunction, getHandler());
    }

    public static void setClipboardData(String params)
    {
        System.out.println("sdkInterface 调用 setClipboardData");
        NUtil.handleMsg(34, params, 0, getHandler());
    }


    public static void notifyVibrate()
    {
        NUtil.handleMsg(35, null, 0, getHandler());
    }

    public static void notifySdkByGameLogic(String params) {
        NUtil.handleMsg(36, params, 0, getHandler());
    }


    public static void notifyFacebookShare()
    {
        NUtil.handleMsg(38, null, 0, getHandler());
    }

    public static void googleObb(String params, int luaFunc) {
        NUtil.handleMsg(39, params, luaFunc, getHandler());
    }
    /**
     * These four notifications differ only in message code and log text, and each passes params
     * unchanged to handleMsg.
     */
    public static void notifyEnterCountry(String params)
    {
        Log.i(tag, String.format("接收到调用%s", "SDKMsgHandler.Enter_Country"));
        NUtil.handleMsg(40, params, 0, getHandler());
    }

    public static void notifyEnterClan(String params)
    {
        Log.i(tag, String.format("接收到调用%s", "SDKMsgHandler.Enter_Clan"));
        NUtil.handleMsg(41, params, 0, getHandler());
    }

    public static void notifyBetWAR(String params)
    {
        Log.i(tag, String.format("接收到调用%s", "SDKMsgHandler.Bet_WAR"));
        NUtil.handleMsg(42, params, 0, getHandler());
    }

    public static void notifyEnterWAR(String params)
    {
        Log.i(tag, String.format("接收到调用%s", "SDKMsgHandler.Enter_WAR"));
        NUtil.handleMsg(43, params, 0, getHandler());
    }

    public static boolean hasChannelCenter()
    {
        return SDKGameManager.getSDK().hasChannelCenter();
    }

    public static void callOwnSdk(String cmdStr)
    {
        // cmdStr goes through parseParams like the other params, so it is read as a JSON object
        // string.
        NUtil.handleMsg(44, cmdStr, 0, getHandler());
    }

    public static boolean getOwnSdkOpenState(){
        // Reads the static flag instead of querying the SDK, so it reflects the last
        // MOwnerSDKHelper.getOpenState call and is false before any has run.
        return MOwnerSDKHelper.isOpen;
    }
}
