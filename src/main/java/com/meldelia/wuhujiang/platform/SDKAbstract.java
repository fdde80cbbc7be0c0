package com.meldelia.wuhujiang.platform;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.meldelia.wuhujiang.NUtil;

import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Base of every channel platform. GameActivity's SDK handler calls one method per message from
 * SDKInterface; each does nothing here until a platform overrides it. Bundles are never null.
 */
public abstract class SDKAbstract {

    public abstract int getSDKType();

    public void initSDK(Context ctx) {}
    public void resume() {}
    public void onNewIntent(Intent intent) {}
    public void destroy() {}
    public boolean hasChannelCenter() { return false; }

    public void showLoginScene(Bundle args) {}
    public void showPayScene(Bundle args) {}
    public void loginGame(Bundle args) {}
    public void enterChannelCenter(Bundle args) {}
    public void upgradeVersions(Bundle args) {}
    public void chooseServer(Bundle args) {}
    public void enterChannelHomePage() {}
    public void enterChannelBBS() {}
    public void onRoleLevelUp(int level) {}
    public void onRoleCreate(Bundle args) {}
    public void switchAccount(Bundle args) {}
    public void enterChannelAccountCenter() {}
    public void loginServer(Bundle args) {}
    public void enterFeedbackCenter(Bundle args) {}
    public void checkAntiAddiction(Bundle args) {}
    public void gotoRealName() {}
    public void setSDKParams(Bundle args) {}
    public void enterChannelSharePage() {}
    public void enterChannelSharePageChouka(Bundle args) {}
    public void showChannelCenterSprite(Bundle args) {}
    public void setSwitchAccountCallback(Bundle args) {}
    public void notifySdkByGameLogic(Bundle args) {}
    public void saveUserInfoPath(Bundle args) {}
    public void facebookShare() {}
    public void googleObb(Bundle args) {}
    public void onEnterCountry(Bundle args) {}
    public void onEnterClan(Bundle args) {}
    public void onBetWar(Bundle args) {}
    public void onEnterWar(Bundle args) {}
    public void callOwnSdk(Bundle args) {}

    /** Sends the map to the Lua function as a JSON object on the GL thread. */
    public void sendDataToLua(Cocos2dxActivity activity, int luaCallbackFunction, HashMap<String, String> data) {
        NUtil.sendDataToLua(activity, luaCallbackFunction, data);
    }
}
