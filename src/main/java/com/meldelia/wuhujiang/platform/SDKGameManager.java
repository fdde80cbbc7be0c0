package com.meldelia.wuhujiang.platform;

import android.app.Activity;

import com.meldelia.wuhujiang.GameActivity;

/**
 * Holds the platform SDK chosen at launch, for the Lua entry points that call it directly.
 */
public class SDKGameManager {
    private static SDKAbstract sdk;

    public static void setSDK(SDKAbstract platformSDK) {
        sdk = platformSDK;
    }

    public static SDKAbstract getSDK() {
        return sdk;
    }

    /** The live game activity; null before its onCreate and after its onDestroy. */
    public static Activity getActivity() {
        return GameActivity.getGameActivity();
    }
}
