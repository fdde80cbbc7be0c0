/*
 * Takes a redirect intent, passes its data URI as text to the SDK's OAuth redirect handler, and
 * then returns the app to the activity the tracker reports as foreground, or to the package's
 * launch intent if there is none. Both onCreate and onNewIntent use the same handler, so a fresh
 * start and a re-delivery to an existing instance behave the same.
 */
package com.galvovel.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.galvovel.sdk.internal.ActivityTracker;
import com.galvovel.sdk.internal.SdkContext;

/**
 * 回调接管 Activity: 把收到的回调 URL 交给 SDK 处理,
 * 然后回到原前台 Activity 并立即关闭自身.
 */
public final class NovaCallbackActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleCallbackIntent(getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleCallbackIntent(intent);
    }

    /**
     * The try block catches any Throwable and only logs it, so finish() runs after every outcome,
     * including a failed redirect or relaunch.
     */
    public final void handleCallbackIntent(Intent intent) {
        try {
            ActivityTracker.init(this);

            String callbackUrl = null;
            if (intent != null && intent.getData() != null) {
                callbackUrl = intent.getData().toString();
            }
            // An intent without a data URI skips the redirect handler but still hands control back
            // to the host screen.
            if (callbackUrl != null) {
                SdkContext.INSTANCE.handleOauthRedirect(callbackUrl);
            }

            // 返回原有前台 Activity
            Activity host = ActivityTracker.instance.getForegroundActivity();
            if (host != null) {
                // These flags reuse an existing instance of the host's class and clear the
                // activities above it rather than stacking a new copy.
                Intent back = new Intent(this, host.getClass());
                back.addFlags(
                    Intent.FLAG_ACTIVITY_SINGLE_TOP |
                    Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP
                );
                startActivity(back);
            } else {
                // 前台没有 Activity 时回退到启动 Intent
                Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
                if (launch != null) {
                    launch.addFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP
                    );
                    startActivity(launch);
                }
            }
        } catch (Throwable t) {
            Log.w("NovaSDK", "callback handling failed: " + t);
        }
        // Passing zero for both animations after finish() removes the closing transition, so the
        // hand-back looks instant.
        finish();
        overridePendingTransition(0, 0);
    }
}
