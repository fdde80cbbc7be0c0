/*
 * Exposes device and network details to Lua. Each public method except isGpsEnable reads one value
 * from the platform, puts it in a one-entry map under a fixed key, and passes the map with the
 * caller's luaFuncID to NUtil.sendDataToLua. The Activity used for system services and for that
 * call comes from SDKGameManager.getActivity, while isGpsEnable uses GameActivity and returns its
 * boolean directly. Lookups that fail or find nothing fall back to fixed strings or an empty
 * string, and the map is still sent on those paths.
 */
package com.meldelia.wuhujiang.devices;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.meldelia.wuhujiang.GameActivity;
import com.meldelia.wuhujiang.NUtil;
import com.meldelia.wuhujiang.platform.SDKGameManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * 设备信息接口
 */
public class DevicesUtils {
    /**
     * 获取终端操作系统版本
     */
    public static void getSystemVersion(final int luaFuncID) {
        String systemVersion = Build.VERSION.RELEASE;
        HashMap<String, String> resultMap = new HashMap<String, String>();
        resultMap.put("systemVersion", systemVersion);
        NUtil.sendDataToLua((Cocos2dxActivity) SDKGameManager.getActivity(), luaFuncID, resultMap);
    }

    /**
     * 获取终端型号
     */
    public static void getDeviceModel(final int luaFuncID) {
        String deviceModel = Build.MODEL;
        HashMap<String, String> resultMap = new HashMap<String, String>();
        resultMap.put("deviceModel", deviceModel);
        NUtil.sendDataToLua((Cocos2dxActivity) SDKGameManager.getActivity(), luaFuncID, resultMap);
    }

    /**
     * 获取网络状态（WIFI和手机）
     */
    public static void getNetWorkState(final int luaFuncID) {
        Activity activity = SDKGameManager.getActivity();

        //实例化ConnectivityManager对象，用于管理网络连接
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean networkIsAvailable = false;
        // getActiveNetworkInfo is null when no network is active, and then state stays false; the
        // value is sent as the string "true" or "false".
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info != null) {
            networkIsAvailable = info.isAvailable();
        }

        HashMap<String, String> resultMap = new HashMap<String, String>();
        resultMap.put("state", String.valueOf(networkIsAvailable));
        NUtil.sendDataToLua((Cocos2dxActivity) activity, luaFuncID, resultMap);
    }
    /**
     * 获取终端网络类型
     */
    public static void checkNet(final int luaFuncID) {
        Activity activity = SDKGameManager.getActivity();
        // This is sent when no branch below sets a type, for example when there is no connectivity
        // service, no connected network or the subtype is unlisted.
        String netType = "GET_NET_TYPE_ERROR";

        try {

            ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (connectivityManager != null) {
                NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
                // Only a network that is both available and in the CONNECTED state is classified;
                // one that is connecting or disconnected keeps the error value.
                if (activeNetInfo != null && activeNetInfo.isAvailable()
                        && activeNetInfo.getState() == NetworkInfo.State.CONNECTED)
                {
                    if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE)
                    //判断网络类型，如果网络类型为TYPE_MOBILE说明这时手机网络
                    {
                        // Every listed mobile subtype yields the same string NETWORK_TYPE_UNKNOWN.
                        // A subtype that is not listed, such as NETWORK_TYPE_LTE, reaches default
                        // and keeps GET_NET_TYPE_ERROR.
                        switch(activeNetInfo.getSubtype())
                        {
                            case TelephonyManager.NETWORK_TYPE_GPRS:     //GPRS
                            case TelephonyManager.NETWORK_TYPE_CDMA:     //CDMA
                            case TelephonyManager.NETWORK_TYPE_EDGE:     // 2.75G的EDGE
                            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                            case TelephonyManager.NETWORK_TYPE_1xRTT:
                            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                            case TelephonyManager.NETWORK_TYPE_UMTS:
                            case TelephonyManager.NETWORK_TYPE_HSDPA:
                            case TelephonyManager.NETWORK_TYPE_HSUPA:
                            case TelephonyManager.NETWORK_TYPE_HSPA:
                            case TelephonyManager.NETWORK_TYPE_UNKNOWN:   //未指定
                                netType = "NETWORK_TYPE_UNKNOWN";
                                break;

                            default :
                            {
                            }
                            break;

                        }
                    }
                    else
//判断是否为WIFI
                    {
                        // Any listed non-mobile type, WIFI included, is reported as TYPE_WIMAX,
                        // while another type such as TYPE_ETHERNET keeps GET_NET_TYPE_ERROR.
                        switch(activeNetInfo.getType())
                        {
                            case ConnectivityManager.TYPE_MOBILE_DUN:      //拨号网络
                            case ConnectivityManager.TYPE_MOBILE_HIPRI:    //高速的mobile
                            case ConnectivityManager.TYPE_MOBILE_MMS:      //彩信专用
                            case ConnectivityManager.TYPE_MOBILE_SUPL:     //手机定位辅助相关
                            case ConnectivityManager.TYPE_WIMAX:           //WiMAX
                            case ConnectivityManager.TYPE_WIFI:            //WIFI相关
                                netType = "TYPE_WIMAX";
                                break;
                            default :
                            {
                            }
                            break;


                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Any failure during the lookup, such as a null activity at getSystemService, is
            // reported as GET_NET_TYPE_EXCEPTION, and the map is still sent below.
            netType = "GET_NET_TYPE_EXCEPTION";
        }

        HashMap<String, String> resultMap = new HashMap<String, String>();
        resultMap.put("networkType", netType);
        NUtil.sendDataToLua((Cocos2dxActivity)activity, luaFuncID, resultMap);
    }
    /**
     * 获取终端唯一标识
     */
     public static void getDeviceMacAddress(final int luaFuncID) {
         Activity activity = SDKGameManager.getActivity();
         // The literal macAddress is sent when there is no WifiManager or no connection info, and
         // if getMacAddress returns null, null is put into the map.
         String macAddress = "macAddress";

         WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);

         if (wifi != null) {
             WifiInfo info = wifi.getConnectionInfo();
             if (info != null) {
                 macAddress = info.getMacAddress();
             }
         }

         HashMap<String, String> resultMap = new HashMap<String, String>();
         resultMap.put("macAddress", macAddress);
         NUtil.sendDataToLua((Cocos2dxActivity)activity, luaFuncID, resultMap);
     }   

    /**
     * 获取终端imei标识
     */
     public static void getDeviceImei(final int luaFuncID) {
         Activity activity = SDKGameManager.getActivity();
         // This check runs before the activity is tested, so these SDK types return early with an
         // empty imei even when the activity is null.
         int sdkType = SDKGameManager.getSDK().getSDKType();
         String preImei = "";
         if (sdkType == 187 || sdkType == 205) {
             // 这两种SDK不返回任何实际数据
             preImei = "";

             HashMap<String, String> resultMap = new HashMap<String, String>();
             resultMap.put("imei", preImei);
             NUtil.sendDataToLua((Cocos2dxActivity) activity, luaFuncID, resultMap);

             return;
         }
         String imei = "";
         // Activity为null 获取不到activity的时候，不去获取标识符，传一个空，不影响正式环境
         if (activity != null)
         {
             // The placeholder imei survives when there is no TelephonyManager, and because it is
             // not empty it is what gets sent; any exception from getDeviceId resets it to empty.
             preImei = "imei";
             try
             {
                 TelephonyManager telephonyManager = (TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE);

                 if (telephonyManager != null) {
                     preImei = telephonyManager.getDeviceId();
                 }
             }
             catch (Exception e){
                 preImei = "";
             }

             try
             {
                 imei = "";
                 // A null or empty device ID falls back to Settings.Secure.ANDROID_ID, and if that
                 // lookup throws, imei stays empty.
                 if (preImei != null && !preImei.equals("")) {
                     imei = preImei;
                 }
                 else {
                     imei = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
                 }
             }
             catch (Exception e){
             }
         }
         else {
             imei = "";
         }

         HashMap<String, String> resultMap = new HashMap<String, String>();
         resultMap.put("imei", imei);
         NUtil.sendDataToLua((Cocos2dxActivity)activity, luaFuncID, resultMap);
     }

    /**
     * 获取定位功能
     */

    public static boolean isGpsEnable() {
        // Reports only whether the GPS provider is enabled in settings, not whether a location fix
        // is available, and returns the result to the Java caller instead of sending it to Lua.
        LocationManager locationManager = (LocationManager)GameActivity.getGameActivity().getSystemService(Context.LOCATION_SERVICE);
        boolean isEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        return isEnable;
    }

    /**
     * 得到本机IP地址
     */
     public static void getLocalIpAddress(final int luaFuncID) {
         String localIp = "";
         try {
             // Every address of every interface is visited and each qualifying one overwrites
             // localIp. The last non-loopback, non-link-local address in enumeration order
             // therefore wins, and it may be IPv4 or IPv6.
             for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en
                     .hasMoreElements();) {
                 NetworkInterface intf = en.nextElement();
                 for (Enumeration<InetAddress> enumIpAddr = intf
                         .getInetAddresses(); enumIpAddr.hasMoreElements();) {
                     InetAddress inetAddress = enumIpAddr.nextElement();
                     if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress()) {
                         localIp = inetAddress.getHostAddress();
                     }
                 }
             }
         } catch (SocketException ex) {
             // After a SocketException, localIp is whatever was found before it, or an empty
             // string, and is still sent below.
             System.out.println(ex.toString());
         }

         HashMap<String, String> resultMap = new HashMap<String, String>();
         resultMap.put("localIp", localIp);
         NUtil.sendDataToLua((Cocos2dxActivity) SDKGameManager.getActivity(), luaFuncID, resultMap);
     }
}
