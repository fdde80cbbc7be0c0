package com.game.platform;

import android.app.Activity;

import com.galvovel.vua3q.R;
import com.meldelia.wuhujiang.platform.SDKAbstract;

/**
 * Creates the channel platform named by R.string.channel_sdk_interfase.
 */
public class SDKUtil {
    private static SDKAbstract sdk;
    private static Activity sdkActivity;

    /**
     * The first call for an activity creates the platform and runs its initSDK; every later call
     * for the same activity returns that same instance.
     */
    public static SDKAbstract getPlatformSDK(Activity activity) {
        if (sdk == null || sdkActivity != activity) {
            try {
                sdk = (SDKAbstract) Class.forName(activity.getString(R.string.channel_sdk_interfase))
                        .getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
            sdkActivity = activity;
            sdk.initSDK(activity);
        }
        return sdk;
    }
}
