/*
 * Bridges Lua strings and the Android message loop. parseParams turns a flat JSON object into a
 * Bundle of string values. handleMsg wraps that Bundle and an optional Lua function id into a
 * Message for the game activity's handler. sendDataToLua serializes a string map back to JSON and
 * calls a Lua function with it on the GL thread.
 */
package com.meldelia.wuhujiang;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NUtil {
	private static final String tag = "NUtil";
	public NUtil(){
		
	}
	
	/**
	 * Every value is stored as a string through getString, so {"lv":3} yields lv="3". Malformed
	 * JSON prints the stack trace and returns null rather than an empty Bundle.
	 */
	public static Bundle parseParams(String str) {
		JSONObject params;

		try {
			params = new JSONObject(str);
			Bundle retBundle = new Bundle();

			JSONArray names = params.names();
			// names() is null for an empty object
			if (names == null) {
				return retBundle;
			}
			int length = names.length();
			for (int i = 0; i < length; i++) {
				String key = names.getString(i);
				String value = params.getString(key);
				retBundle.putString(key, value);
				Log.i(tag, String.format("接收到调用参数：%s=%s", key, value));
			}
			return retBundle;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 使用handle发消息
	 * @param handlerMsg
	 * @param str
	 * @param luaFunc
	 * @param mGameActivityHandler
	 */
	public static void  handleMsg(int handlerMsg, String str, int luaFunc, Handler mGameActivityHandler)
	{
		// With no handler there is no game activity to receive the request, so it is dropped
		// silently.
		if(mGameActivityHandler == null){
			return;
		}
		Message msg = new Message();
		msg.what = handlerMsg;
		Bundle retBundle = null;
		if(str != null)
			retBundle = parseParams(str);
		
		// A nonzero Lua id is added under luaCallbackFunction, and a Bundle is created for it when
		// str was null or failed to parse. MOwnerSDKHelper.doLogin reads this key back.
		if(luaFunc != 0){
			if(retBundle == null)
				retBundle = new Bundle();
			retBundle.putInt("luaCallbackFunction", luaFunc);
		}
		
		if(retBundle != null)
			msg.setData(retBundle);
		mGameActivityHandler.sendMessage(msg);
	}

	/**
	 * 将数据发送lua
	 * @param activity
	 * @param luaCallBackFunction
	 * @param dataMap
	 */
	public static void sendDataToLua(Cocos2dxActivity activity ,int luaCallBackFunction, HashMap<String, String> dataMap){
		StringBuilder sb = new StringBuilder();

		sb.append("{");
		for (Map.Entry<String, String> entry : dataMap.entrySet()) {
			// quote escapes quotes and control characters, so such values still produce valid
			// JSON. Key order follows the HashMap and is not fixed.
			sb.append(JSONObject.quote(entry.getKey())).append(":").append(JSONObject.quote(entry.getValue())).append(",");
		}
		// Drops the trailing comma, e.g. {"a":"1", becomes {"a":"1"; an empty map has none.
		if (sb.charAt(sb.length()-1) == ',')
			sb.deleteCharAt(sb.length()-1);
		sb.append("}");
		final String data = sb.toString();
		Log.i("SDKAbstract", String.format("sendDatatoLua data=%s", data));

		// With id 0 the data is only logged. Otherwise the Lua call and the release run together
		// on the GL thread, and the reference is released right after that one call.
		if(luaCallBackFunction != 0){
			activity.runOnGLThread(new Runnable(){
				@Override
				public void run() {
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaCallBackFunction, data);
					Cocos2dxLuaJavaBridge.releaseLuaFunction(luaCallBackFunction);
				}
			});
		}
	}
}
