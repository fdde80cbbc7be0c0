/*
 * Keeps the app id and key set by init and builds signed request parameters for the owner server.
 * getSign turns a map into "key=value&" entries, sorts them, joins them, appends the app key and
 * returns the MD5 of the result as lowercase hex. addParams and addBindParams fill RequestParams
 * and a parallel HashMap with the same fields and sign that map. read turns a response stream into
 * a String.
 */
package com.syvofen.middleware;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.syvofen.middleware.utils.UserInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SdkTools {
	/**
	 * Empty until init runs, so a signature made before init uses an empty id and key.
	 */
	private static String app_id = "";
	private static String app_key = "";


	/**
	 * Copies the stream in 1024-byte chunks until read returns -1, closes it and decodes the bytes
	 * with the platform default charset; a null stream or any exception gives null.
	 */
	public static String read(InputStream in) throws Exception {
		try {
			if (in != null) {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				int len = 0;
				byte[] buff = new byte[1024];
				while ((len = in.read(buff)) != -1) {
					bos.write(buff, 0, len);
				}
				in.close();
				bos.close();
				return bos.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String md5(String content) {
		char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'a', 'b', 'c', 'd', 'e', 'f' };
		try {
			// getBytes uses the platform default charset, so the hash of non-ASCII text depends on
			// that charset.
			byte[] btInput = content.getBytes();
			MessageDigest mdInst = MessageDigest.getInstance("MD5");
			mdInst.update(btInput);
			byte[] md = mdInst.digest();
			int j = md.length;
			char str[] = new char[j * 2];
			int k = 0;
			// Each digest byte becomes two hex characters, high nibble first, so the 16-byte MD5
			// gives 32 characters; the byte 0xA3 is sign-extended to 0xFFFFFFA3, and >>> 4
			// followed by & 0xf gives 0xA, so it becomes "a3".
			for (int i = 0; i < j; i++) {
				byte byte0 = md[i];
				str[k++] = hexDigits[byte0 >>> 4 & 0xf];
				str[k++] = hexDigits[byte0 & 0xf];
			}
			return new String(str);
		} catch (Exception e) {
			// Any failure gives null instead of throwing.
			return null;
		}
	}

	public static void init(String id, String key) {
		app_id = id;
		app_key = key;
	}

	/**
	 * For example, {"b":"2","a":null} gives the entries "b=2&" and "a=&", which sort to "a=&b=2&";
	 * the app key is then appended and the whole string is hashed, while a null map gives null.
	 */
	public static String getSign(HashMap<String, Object> params) {
		if (params != null) {
			int len = params.size();
			String[] keys = new String[len];
			int index = 0;
			for (Iterator<Map.Entry<String, Object>> iter = params.entrySet()
					.iterator(); iter.hasNext();) {
				Map.Entry<String, Object> entry = iter.next();
				if (entry == null) {
					continue;
				}
				// 获得key
				String key = entry.getKey();
				Object val = entry.getValue();
				if (key == null) {
					continue;
				}
				String value = "";
				if (val != null) {
					value = val.toString();
				}
				keys[index++] = key + "=" + value + "&";
			}
			Arrays.sort(keys);
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < len; i++) {
				sb.append(keys[i]);
			}
			String keysString = sb.toString();
			keysString += app_key;
			return md5(keysString);
		} else {
			return null;
		}
	}

	/**
	 * Returns the common fields with an empty user_type and link_id and a timestamp in seconds,
	 * but adds no sign.
	 */
	public static HashMap<String, Object> addCommon(Context cxt) {
		HashMap<String, Object> common = new HashMap<String, Object>();
		Long timestamp = System.currentTimeMillis() / 1000;
		common.put("app_id", app_id);
		common.put("user_type", "");
		common.put("link_id", "");
		common.put("timestamp", timestamp.toString());
		return common;
	}


	public static RequestParams addParams(UserInfo info) {
		RequestParams params = new RequestParams();
		// The same seconds value goes into both the signed map and the sent params, so the server
		// can recompute the same signature.
		Long timestamp = System.currentTimeMillis() / 1000;
		HashMap<String, Object> common = new HashMap<String, Object>();
		common.put("app_id", app_id);
		common.put("user_type", info.getUserType());
		common.put("link_id", info.getOpenId());
		common.put("timestamp", timestamp.toString());

		params.put("app_id", app_id);
		params.put("user_type", info.getUserType());
		params.put("link_id", info.getOpenId());
		params.put("timestamp", timestamp.toString());
		// The sign covers only the four fields in common, so any field added to params must also
		// be added to common for the signatures to match.
		params.put("sign", getSign(common));
		return params;
	}

	/**
	 * Works like addParams for the six bind fields: the signed map and the sent params must hold
	 * the same keys and values.
	 */
	public static RequestParams addBindParams(String username,String password,String type,String openId) {
		RequestParams params = new RequestParams();
		Long timestamp = System.currentTimeMillis() / 1000;
		HashMap<String, Object> common = new HashMap<String, Object>();
		common.put("app_id", app_id);
		common.put("username", username);
		common.put("password", password);
		common.put("timestamp", timestamp.toString());
		common.put("user_type",type);
		common.put("link_id", openId);

		params.put("app_id", app_id);
		params.put("username", username);
		params.put("password", password);
		params.put("timestamp", timestamp.toString());
		params.put("user_type",type);
		params.put("link_id", openId);
		params.put("sign", getSign(common));
		return params;
	}

}
