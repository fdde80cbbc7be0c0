/*
 * Hosts the Cocos2d-x game and bridges it to the platform SDK. onCreate publishes this activity
 * through a static reference and builds a handler bound to the main looper, so messages posted
 * from any thread are dispatched on the UI thread by their what code. Resume and new intents are
 * forwarded to the SDK that SDKGameManager returns. onDestroy drops the static reference only
 * while it still points at this instance.
 */
package com.meldelia.wuhujiang;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;

import com.meldelia.wuhujiang.platform.SDKAbstract;
import com.meldelia.wuhujiang.platform.SDKGameManager;
import com.meldelia.wuhujiang.video.VideoPlayer;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Game host activity. Its SDK handler runs on the main thread and turns each what code that
 * SDKInterface posts into a call on the platform SDK, or into a local action (clipboard, vibrate).
 */
public class GameActivity extends Cocos2dxActivity {
    private static final String tag = "GameActivity";
    /**
     * Set in onCreate and cleared in onDestroy, so getGameActivity returns null before creation
     * and after destruction.
     */
    private static GameActivity gameActivity = null;
    private Handler sdkHandler;

    public static GameActivity getGameActivity() {
        return gameActivity;
    }

    public Handler getSDKHandler() {
        return sdkHandler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gameActivity = this;
        sdkHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                handleSDKMessage(msg.what, msg.getData());
            }
        };
        VideoPlayer.initVideoData(this);
    }

    /**
     * The SDK is looked up again for each message. Codes with no case, such as 14, 17 and 25, fall
     * through the switch and are ignored.
     */
    private void handleSDKMessage(int what, Bundle args) {
        SDKAbstract sdk = SDKGameManager.getSDK();
        switch (what) {
            case 10: sdk.showLoginScene(args); break;
            case 11: sdk.showPayScene(args); break;
            case 12: sdk.loginGame(args); break;
            case 13: sdk.enterChannelCenter(args); break;
            case 15: sdk.upgradeVersions(args); break;
            case 16: sdk.chooseServer(args); break;
            case 18: sdk.enterChannelHomePage(); break;
            case 19: sdk.enterChannelBBS(); break;
            case 20:
                try {
                    // A missing or non-numeric roleLevel makes parseInt throw
                    // NumberFormatException. That is logged and the level-up call is skipped, so
                    // the handler does not crash.
                    sdk.onRoleLevelUp(Integer.parseInt(args.getString("roleLevel")));
                } catch (NumberFormatException e) {
                    Log.e(tag, "roleLevel is not a number: " + args.getString("roleLevel"));
                }
                break;
            case 21: sdk.onRoleCreate(args); break;
            case 22: sdk.switchAccount(args); break;
            case 23: sdk.enterChannelAccountCenter(); break;
            case 24: sdk.loginServer(args); break;
            case 26: sdk.enterFeedbackCenter(args); break;
            case 27: sdk.checkAntiAddiction(args); break;
            case 28: sdk.gotoRealName(); break;
            case 29: sdk.setSDKParams(args); break;
            case 30: sdk.enterChannelSharePage(); break;
            case 31: sdk.enterChannelSharePageChouka(args); break;
            case 32: sdk.showChannelCenterSprite(args); break;
            case 33: sdk.setSwitchAccountCallback(args); break;
            case 34:
                // The text is the (first) value of the JSON object Lua sent.
                String text = args.isEmpty() ? "" : args.getString(args.keySet().iterator().next());
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
                break;
            // Vibrates once for 100 ms.
            case 35: ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(100); break;
            case 36: sdk.notifySdkByGameLogic(args); break;
            case 37: sdk.saveUserInfoPath(args); break;
            case 38: sdk.facebookShare(); break;
            case 39: sdk.googleObb(args); break;
            case 40: sdk.onEnterCountry(args); break;
            case 41: sdk.onEnterClan(args); break;
            case 42: sdk.onBetWar(args); break;
            case 43: sdk.onEnterWar(args); break;
            case 44: sdk.callOwnSdk(args); break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDKGameManager.getSDK().resume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent replaces what getIntent returns before the SDK sees the new intent.
        setIntent(intent);
        SDKGameManager.getSDK().onNewIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A newer instance may already have replaced the static reference. Clearing it only when
        // it is this instance keeps that newer reference valid.
        if (gameActivity == this) {
            gameActivity = null;
        }
    }
}
