/*
 * A global volatile switch, off by default, that gates info-level log output.
 */
package com.galvovel.sdk.internal;

import android.util.Log;

public abstract class DebugLog {

    public static volatile boolean enabled;

    public static void log(String msg) {
        if (enabled) Log.i("NovaSDK", msg);
    }
}
