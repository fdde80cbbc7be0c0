/*
 * Reacts to the app returning to the foreground. If a foreground activity is tracked, it delegates
 * to onActivityResumed. Otherwise it records the resume time and restarts a waiting OAuth poll and
 * a locked web payment poll itself.
 */
package com.galvovel.sdk.internal;

import android.app.Activity;

public final class ResumeTask implements Runnable {
    @Override
    public final void run() {
        SdkContext core = SdkContext.INSTANCE;
        Activity tracked = ActivityTracker.instance.getForegroundActivity();
        if (tracked != null) {
            // Foreground activity known: run the full resume handling.
            core.onActivityResumed(tracked);
            return;
        }
        // No foreground activity: record the resume time and restart pending polls directly.
        core.lastResumeTime = System.currentTimeMillis();
        OAuthPoller oauth = core.oauth;
        // The OAuth poll restarts only if a state is pending, came back from the store and is not
        // already active. Attempts reset to 0, and any scheduled pollTask is removed before
        // polling at once.
        if (oauth != null && oauth.state != null && oauth.resumedFromStore && !oauth.active) {
            SdkContext host = oauth.host;
            if (host.getUi().isShowing()) {
                host.getUi().showMessage(Strings.translate("social_waiting"));
            }
            oauth.active = true;
            oauth.attempts = 0;
            MainThread.getMainHandler().removeCallbacks(oauth.pollTask);
            oauth.poll();
        }
        PayManager pay = core.payManager;
        // A web-channel order restarts polling only when it is locked and not already polling,
        // with the poll count reset to 0.
        if (pay != null && pay.current != null && "web".equals(pay.current.channel)
                && pay.locked && !pay.polling) {
            pay.polling = true;
            pay.pollCount = 0;
            pay.pollWebOrder();
        }
    }
}
