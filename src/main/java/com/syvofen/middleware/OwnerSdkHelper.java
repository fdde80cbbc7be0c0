/*
 * Wraps the OwnerSDK entry points in static methods that share one Activity and one event
 * listener, both stored by init. init also builds the URL of a per-market JSON file on the owner
 * server, initialises OwnerSDK and SdkTools with the same app id and key, and then fetches that
 * JSON asynchronously. The fetched "msg" and "type" decide what showChangeUser does: type 1 opens
 * the role-selection screen with the message, and type 2 goes straight to login. login, pay and
 * record all use the stored Activity and listener, so init must run before them.
 */
package com.syvofen.middleware;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.syvofen.middleware.utils.DBImpl;
import com.syvofen.middleware.utils.DBInterface;
import com.syvofen.middleware.utils.SelectRolesActivity;
import com.syvofen.middleware.utils.UserInfo;
import com.syvofen.sdk.OwnerSDK;
import com.syvofen.sdk.OwnerSDKEventsListener;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: OwnerSdkHelper
 * @Description:包裹owner sdk，在其中继续加上自己的逻辑
 */
public class OwnerSdkHelper {

    /**
     * Activity given to init and used by showChangeUser, login, pay and record; ResultActivity
     * also opens its "owner_sdk" preferences through it, so it stays null until init runs.
     */
    public static Activity context;
    /**
     * Receives login and pay results from OwnerSDK; ResultActivity also dispatches the login event
     * to it directly after a new bind succeeds.
     */
    public static OwnerSDKEventsListener finishLoginListener;
    private static String TAG = "ownersdk";

    /**
     * Text from the remote JSON's "msg" key, forwarded as the "ownermsg" extra when type 1 opens
     * SelectRolesActivity.
     */
    private static String msg = "";
    private static Boolean isShowChangeUser = false;  //是否显示切换账号按钮
    /**
     * Keeps its default of 0 until the remote JSON is parsed, and while it is 0 showChangeUser
     * does nothing.
     */
    private static int showChangeUserType = 0;      //是否显示切换账号按钮 1.绑定平台 2.自动登陆
    private static DBInterface db = new DBImpl();

    /**
     * @param acty        MainActivity
     * @param appId       需要CP提供
     * @param appKey      需要CP提供
     * @param market      自定义
     * @param eventDelete OwnerSDKEventsListener
     * @Description:初始化Sdk
     */
    public static void init(Activity acty, String appId, String appKey, String market, OwnerSDKEventsListener eventDelete) {
        context = acty;
        finishLoginListener = eventDelete;
        // For market "m1" this gives Constants.ownerServer + "/static/account/m1.json".
        Constants.checkIsShowChangeUserUrl = Constants.ownerServer + "/static/account/" + market + ".json";
        OwnerSDK.init(appId, appKey, "", context);
        SdkTools.init(appId, appKey);
        //初始化 切换账号状态
        checkChangeUserStatus();
    }

    /**
     * @Description:检测 更换用户 显示状态
     */
    public static void checkChangeUserStatus() {
        AsyncHttpClient client = new AsyncHttpClient();
        // The request is asynchronous, so callers that read isShowChangeUser right after init
        // still see the old values until onSuccess has run.
        client.get(Constants.checkIsShowChangeUserUrl, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String str = new String(responseBody);
                Log.e("owner", str);
                try {
                    JSONObject json = new JSONObject(str);
                    msg = json.getString("msg");
                    // A missing "type" key throws after msg has already been replaced, so msg can
                    // change while the type keeps its old value.
                    showChangeUserType = json.getInt("type");

                    // Any type other than 1 or 2, such as 0 or 3, hides the switch-account button.
                    if (showChangeUserType == 1 || showChangeUserType == 2)
                        isShowChangeUser = true;
                    else isShowChangeUser = false;
                } catch (JSONException e) {
                    // On a parse failure the values from the last good fetch, or the defaults, are
                    // kept.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // responseBody is null when no response was received
                String str = responseBody == null ? "" : new String(responseBody);
                // A failed request is only logged, so the switch-account state is left as it was.
                Log.e("owner--->失败", str);
            }
        });
    }


    /**
     * @Description:显示切换用户时需要调用登陆，不显示切换用户，需要在appication 中调用登陆
     */
    public static void showChangeUser() {
        // Values other than 1 and 2, including the default 0, fall through without any action.
        switch (showChangeUserType) {
            case 1:
                Intent i = new Intent(context, SelectRolesActivity.class);
                i.putExtra("ownermsg", msg);
                context.startActivity(i);
                break;
            case 2:
                login();
                break;
        }
    }


    /**
     * @Description:登陆按扭的调动
     */
    public static void login() {
        // The result reaches finishLoginListener rather than a return value.
        OwnerSDK.login(1111, finishLoginListener, context);
    }


    /**
     * @Description:支付大点的按扭调用
     */
    public static void pay(String goodsName, String goodsDesc, int goodsAmount, String extra) {
        // Pay results go to the same listener that receives login results.
        OwnerSDK.pay(1111, goodsName, goodsDesc, goodsAmount, extra, finishLoginListener, context);
    }


    public static boolean isShowChangeUser() {
        return isShowChangeUser;
    }


    /**
     * @param openId
     * @param userType
     * @param serverId
     * @param userName
     * @param userId
     * @param level
     * @param loginType
     * @param custom
     * @Description:记录用户信息
     */
    public static void record(String openId, String userType, String serverId, String userName, String userId, String level, String loginType, String custom) {
        // Copies the eight strings into a UserInfo and hands it to the DBInterface together with
        // the shared Activity as context, so init must have run first.
        UserInfo user = new UserInfo();
        user.setOpenId(openId);
        user.setUserType(userType);
        user.setServerId(serverId);
        user.setUserName(userName);
        user.setUserId(userId);
        user.setLevel(level);
        user.setLoginType(loginType);
        user.setCustom(custom);
        db.upDateUserInfo(context, user);
    }


    /**
     * Returns true only when the reply's "code" is 1; a parse failure or any other code gives
     * false.
     */
    private boolean checkBindUser(String url, HashMap<String, Object> params) {
        String result = _post(url, params);
        int sucess = 0;
        try {
            JSONObject json = new JSONObject(result);
            sucess = json.getInt("code");
            if (sucess == 1) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns null when the request or the stream read throws, because the exception is caught
     * here.
     */
    private String _post(String url, HashMap<String, Object> params) {
        String result = null;
        try {
            result = SdkTools.read(HttpUtils.postByHttpClient(url, params));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
