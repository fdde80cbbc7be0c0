/*
 * Routes login, account switching, payment and role logging either through the owner SDK or back
 * to a channel SDK, depending on whether OwnerSdkHelper.isShowChangeUser reports the owner SDK as
 * open. The constructor calls init, which registers a listener that sends login events to
 * loginAction. loginAction tags the open id and hands token, timestamp and id to Lua through the
 * parent SDKAbstract, using the Lua function id saved by doLogin. When the owner SDK is closed,
 * doLogin, doPay and doSwitchAccount call the matching callback interface instead. Every
 * open-state check also refreshes the static isOpen flag that SDKInterface reads.
 */
package com.meldelia.wuhujiang;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.meldelia.wuhujiang.platform.SDKAbstract;
import com.syvofen.middleware.OwnerSdkHelper;
import com.syvofen.sdk.OwnerSDK;
import com.syvofen.sdk.OwnerSDKEventsListener;

import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * 自己的SDK相关操作
 */
public class MOwnerSDKHelper {
    private final String TAG1 = "OWNSDK";
    private final String TAG2 = "YASDK";
    private final String TAG3 = "YASDK2";
    /**
     * Holds the last value fetched by getOpenState and is shared by all instances.
     * SDKInterface.getOwnSdkOpenState returns it without querying the SDK, so it stays false until
     * some open-state check has run.
     */
    public static boolean isOpen = false;

    private int loginInfoHanderLuaFunction = 0;      //lua登陆成功回调函数

    /**
     * Channel user id, set from the openid field in doRecord or through setChannelUid, and
     * embedded in getLoginKeyId. It stays empty until then, which gives a key such as pkg__OWNSDK.
     */
    private String m_ChannelUid = "";
    private String m_KeyId = "";
    /**
     * Decimal text of the int SDK type, so 5 becomes "5". It is sent to Lua as sdktype, appended
     * to the pay extInfo and passed as the record userId.
     */
    private String mSdkType;
    private String m_OwnSdkOpenId = "";

    private Activity mActivityInstance;
    private SDKAbstract mParentInstance;
    private OwnerSDKChannelInfo ownerSDKChannelInfo = null;

    /**
     * 自己的SDK的渠道信息
     */
    public static class OwnerSDKChannelInfo{
        public String m_Appid = "";
        public String m_Appkey = "";
        public String m_Channel = "";
        /**
         * When true, loginAction appends _YASDK2 instead of _YASDK to open ids whose last segment
         * is not OWNSDK.
         */
        public boolean m_isYASDK2 = false;
        public OwnerSDKChannelInfo(String appid, String appkey, String channel, boolean isYASDK2){
            m_Appid = appid;
            m_Appkey = appkey;
            m_Channel = channel;
            m_isYASDK2 = isYASDK2;
        }
    }

    /**
     * These are fallbacks that the caller supplies, and each one is invoked only when getOpenState
     * returns false.
     */
    public interface OwnerSdkSwitchAccountCallBack{
        public void callChannelSdkSwitchAccount();
    }

    public interface OwnerSdkLoginCallBack{
        public void callChannelSdkLogin();
    }

    public interface OwnerSdkPayCallBack{
        public void callChannelSdkPay();
    }

    /**
     * init runs before the constructor returns, so channelInfo must not be null, because init
     * reads its appid, appkey and channel.
     */
    public MOwnerSDKHelper(SDKAbstract parentInstance, Activity ActivityInstance, int sdkType, OwnerSDKChannelInfo channelInfo){
        this.mActivityInstance = ActivityInstance;
        this.mSdkType = String.valueOf(sdkType);
        mParentInstance = parentInstance;
        ownerSDKChannelInfo = channelInfo;

        init();
    }

    public void init(){
        // These are static fields, so the helper constructed last decides which activity and
        // listener the owner SDK reports to.
        // OwnerSdkHelper.init also starts the status check for the channel, which getOpenState reads.
        OwnerSdkHelper.init(mActivityInstance, ownerSDKChannelInfo.m_Appid, ownerSDKChannelInfo.m_Appkey,
                ownerSDKChannelInfo.m_Channel, new OwnerSDKEventsListener(){
            /**
             * 分发监听到的事件
             *
             * @param actionCode
             * @param data       传递过来相关数据
             */
            @Override
            public void onEventDispatch(int actionCode, Intent data) {
                // Only the login and pay action codes are handled; any other code is ignored.
                if(actionCode == OwnerSDK.LOGIN_ACTION_CODE){
                    loginAction(data);
                }else if(actionCode == OwnerSDK.PAY_ACTION_CODE){
                    payAction(data);
                }
            }
        });
    }

    /**
     * When the owner SDK is open nothing happens here; only the closed state forwards to the
     * channel callback.
     */
    public void doSwitchAccount(OwnerSdkSwitchAccountCallBack callback){
        if(getOpenState() == false){
            callback.callChannelSdkSwitchAccount();
        }
    }

    /**
     * 登陆
     * 自己的SDK已开启时显示切换用户界面，否则调用渠道SDK登陆
     * @param bundle
     * @param callback
     */
    public void doLogin(Bundle bundle, OwnerSdkLoginCallBack callback){
        // Stores the Lua function id that NUtil.handleMsg put under luaCallbackFunction, and
        // loginAction later passes it to sendDataToLua. A missing key leaves 0, which makes
        // sendDataToLua only log.
        loginInfoHanderLuaFunction = bundle.getInt("luaCallbackFunction", 0);
        if(getOpenState()){
            OwnerSdkHelper.showChangeUser();
        }else{
            callback.callChannelSdkLogin();
        }
    }

    /**
     * 支付
     * @param bundle
     * @param callback
     */
    public void doPay(Bundle bundle, OwnerSdkPayCallBack callback){
        if(getOpenState()){
            String serverId = bundle.getString("serverId");
            String roleName = bundle.getString("roleName");

            String tempMoney = bundle.getString("amount");
            // Defaults to 10 when amount is absent or empty, while "30" gives 30. A non-numeric
            // string makes parseInt throw NumberFormatException.
            int money = 10;
            if(!"".equals(tempMoney) && tempMoney != null) {
                money = Integer.parseInt(tempMoney);
            }

            String extInfo ="";

            // Joins the pay code and SDK type with an underscore, so payCode p1 with type 5 gives
            // p1_5. An absent payCode becomes the text null through string concatenation.
            extInfo = bundle.getString("payCode") + "_" + mSdkType;

            OwnerSdkHelper.pay(serverId, roleName, money, extInfo);
        }else{
            callback.callChannelSdkPay();
        }
    }

    /**
     * 记录日志
     * @param bundle
     */
    public void doRecord(Bundle bundle){
        String userId = mSdkType;

        String channelUid = bundle.getString("openid");

        String regionId = bundle.getString("serverId");
        String userName = bundle.getString("roleId");
        String roleName = bundle.getString("roleName");
        String roleLevel = bundle.getString("roleLevel");
        String nickName = "无";
        String vipLevel = "1";
        String keyId = "";

        // The uid must be stored before getLoginKeyId runs, because the key is built from it.
        setChannelUid(channelUid);

        keyId = getLoginKeyId();

        // Recording happens only while the owner SDK is closed; when it is open the uid is still
        // updated but nothing is recorded.
        if(getOpenState() == false){
            OwnerSdkHelper.record(keyId, userId, regionId, roleName, userName, roleLevel, vipLevel, nickName);
        }
    }

    public String getLoginKeyId(){
        // For example, package pkg and uid 123 give pkg_123_OWNSDK.
        return mActivityInstance.getPackageName() + "_" + m_ChannelUid + "_" + TAG1;
    }

    public void setChannelUid(String uid){
        m_ChannelUid = uid;
    }

    public void setLoginInfoHanderLuaFunction(int luaFunction){
        loginInfoHanderLuaFunction = luaFunction;
    }

    /**
     * 登陆的回调
     * 登陆成功后的处理
     */
    public void loginAction(Intent data){
        String time = "";
        String sig = "";

        // time holds the token extra and sig the timestamp extra, and both are sent to Lua under
        // the keys token and timestamp.
        time = data.getStringExtra("token");
        sig = data.getStringExtra("timestamp");
        m_OwnSdkOpenId = data.getStringExtra("open_id");

        // The open_id extra must be present, because split is called on it directly. Only the last
        // underscore segment is checked: abc_OWNSDK stays as it is, abc becomes abc_YASDK (or
        // abc_YASDK2), and an empty id becomes _YASDK because split yields one empty segment.
        String[] openIdArray = m_OwnSdkOpenId.split("_");
        String tagUsed = TAG2;
        if(ownerSDKChannelInfo.m_isYASDK2){
            tagUsed = TAG3;
        }
        if(openIdArray[openIdArray.length - 1].equals(TAG1)){
            //不做处理
        }else{
            m_OwnSdkOpenId += "_" +tagUsed;
        }

        HashMap<String,String> paramsMap = new HashMap<String, String>();
        paramsMap.put("sdktype", mSdkType);
        paramsMap.put("token", time);  //当前值
        paramsMap.put("timestamp", sig);  //当前值
        paramsMap.put("other", m_OwnSdkOpenId);  //处理过的openId

        // The activity must be a Cocos2dxActivity, or this cast throws ClassCastException. The
        // callback id is whatever doLogin or setLoginInfoHanderLuaFunction stored last.
        mParentInstance.sendDataToLua((Cocos2dxActivity)mActivityInstance, loginInfoHanderLuaFunction, paramsMap);
    }


    /**
     * 支付的回调
     * @param data
     */
    public void payAction(Intent data){
    }

    /**
     * Queries the owner SDK on every call and, as a side effect, caches the result in the static
     * isOpen.
     */
    public boolean getOpenState(){
        return isOpen = OwnerSdkHelper.isShowChangeUser();
    }
}
