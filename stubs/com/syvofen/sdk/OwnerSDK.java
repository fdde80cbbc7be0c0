// Stand-in for the owner SDK (sign-in/pay): signs in the account the middleware saved; a payment never completes.
package com.syvofen.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class OwnerSDK {
    public static final int LOGIN_ACTION_CODE = 1;
    public static final int PAY_ACTION_CODE = 2;
    /** Sent in place of LOGIN_ACTION_CODE when no account is saved: the sign-in was closed. */
    public static final int CANCEL_ACTION_CODE = 3;

    /** Each call as text ("init <appId> <market>", "login <code>", "pay <code> <name> <desc> <amount> <extra>"). */
    public static final List<String> calls = new CopyOnWriteArrayList<>();

    static void called(String call) {
        calls.add(call);
        System.out.println("owner sdk: " + call);
    }

    public static void init(String appId, String appKey, String market, Activity activity) {
        called("init " + appId + " " + market);
    }

    /** Signs in the account saved in prefs "owner_sdk" (open_id, login_key), as an auto login does. */
    public static void login(int requestCode, OwnerSDKEventsListener listener, Activity activity) {
        called("login " + requestCode);
        SharedPreferences prefs = activity.getSharedPreferences("owner_sdk", Activity.MODE_PRIVATE);
        String openId = prefs.getString("open_id", null);
        Intent data = new Intent();
        if (openId == null) {
            listener.onEventDispatch(CANCEL_ACTION_CODE, data);
            return;
        }
        data.putExtra("open_id", openId);
        data.putExtra("token", prefs.getString("login_key", ""));
        data.putExtra("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        listener.onEventDispatch(LOGIN_ACTION_CODE, data);
    }

    /** There is no payment page here, so every order ends unpaid ("result" = "cancel"). */
    public static void pay(int requestCode, String goodsName, String goodsDesc, int goodsAmount, String extra,
                           OwnerSDKEventsListener listener, Activity activity) {
        called("pay " + requestCode + " " + goodsName + " " + goodsDesc + " " + goodsAmount + " " + extra);
        Intent data = new Intent();
        data.putExtra("result", "cancel");
        data.putExtra("extra", extra);
        listener.onEventDispatch(PAY_ACTION_CODE, data);
    }
}
