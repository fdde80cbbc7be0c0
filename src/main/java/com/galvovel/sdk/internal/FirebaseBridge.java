/*
 * Forwards analytics events to Firebase Analytics when that library is present. It uses
 * reflection, so the SDK runs without the library. The first logEvent call looks up the instance
 * and its logEvent method, and later calls reuse them. Any failure nulls the instance, so every
 * later event is dropped.
 */
package com.galvovel.sdk.internal;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.Iterator;

import org.json.JSONObject;

public abstract class FirebaseBridge {

    public static Object firebaseInstance;
    public static Method logEventMethod;
    public static boolean initialized;

    public static synchronized void logEvent(String event, JSONObject params) {
        try {
            // initialized is set before the lookup, so an absent or failing library is never
            // probed again.
            if (!initialized) {
                initialized = true;
                Context ctx = ActivityTracker.getAppContext();
                Class<?> faCls = Class.forName("com.google.firebase.analytics.FirebaseAnalytics");
                firebaseInstance = faCls.getMethod("getInstance", Context.class).invoke(null, ctx);
                logEventMethod = faCls.getMethod("logEvent", String.class, Bundle.class);
                DebugLog.log("Firebase Analytics detected");
            }
            if (firebaseInstance != null && logEventMethod != null) {
                logEventMethod.invoke(firebaseInstance, event, toBundle(params));
            }
        }
        catch (ClassNotFoundException e) { firebaseInstance = null; }
        catch (Throwable t) { Log.w("NovaSDK", "Firebase logEvent failed: " + t); firebaseInstance = null; }
    }

    /**
     * Integers and longs are stored as longs, other numbers as doubles, and booleans as 1 or 0.
     * Any other value except null is stored as its string form, so a nested JSONObject becomes its
     * JSON text.
     */
    public static Bundle toBundle(JSONObject params) {
        Bundle b = new Bundle();
        Iterator<String> keys = params.keys();
        while (keys.hasNext()) {
            String k = keys.next();
            Object v = params.opt(k);
            if (v instanceof Integer || v instanceof Long) b.putLong(k, ((Number) v).longValue());
            else if (v instanceof Number) b.putDouble(k, ((Number) v).doubleValue());
            else if (v instanceof Boolean) b.putLong(k, ((Boolean) v) ? 1 : 0);
            else if (v != null && v != JSONObject.NULL) b.putString(k, String.valueOf(v));
        }
        return b;
    }
}
