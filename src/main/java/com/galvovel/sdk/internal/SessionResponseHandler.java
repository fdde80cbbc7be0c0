/*
 * Wraps another result callback. Before forwarding a response, it checks whether the response
 * belongs to the user's current session and, if so, acts on three account codes: deletion, session
 * expiry and ban. Expiry clears the stored session, the timers and the dialog, emits a logout
 * event when a user was logged in, and shows an expiry message. The wrapped callback then receives
 * the response, whatever its code.
 */
package com.galvovel.sdk.internal;

import com.galvovel.sdk.NovaUser;

import org.json.JSONObject;

/** Handles session-scoped error codes of a response before passing it on. */
public final class SessionResponseHandler implements ResultCallback {
    public final SdkContext core;
    public final NovaUser user;
    public final String path;
    public final ResultCallback next;

    public SessionResponseHandler(SdkContext core, NovaUser user, String path, ResultCallback next) {
        this.core = core;
        this.user = user;
        this.path = path;
        this.next = next;
    }

    @Override
    public void onResult(ApiResponse response) {
        // The logged-in user is preferred, with the pending one as fallback; tokens are compared
        // so that a response for an older session cannot end a newer one, and the resume and
        // logout paths skip these checks.
        NovaUser checkUser = core.currentUser != null ? core.currentUser : core.pendingUser;
        // Only validate session-scoped errors if user is still on the same session
        if (user != null && checkUser != null
                && user.getToken().equals(checkUser.getToken())
                && !"account/resume".equals(path)
                && !"account/logout".equals(path)) {
            // 2004: the account was deleted.
            if (response.code == 2004) {
                SdkContext.onAccountDeleted(core, user.getUid());
            } else if (response.code == 2005) {
                // Read before currentUser is cleared, so the logout event fires only when a user
                // was logged in, not when there was only a pending user.
                boolean wasLoggedIn = core.currentUser != null;
                core.currentUser = null;
                core.pendingUser = null;
                SessionStore storage = core.getStorage();
                synchronized (storage) {
                    // commit writes synchronously, so the session is gone from storage before the
                    // UI is reset.
                    storage.prefs.edit().remove("nova_session").commit();
                }
                core.lastLoginTime = 0;
                // The expiry task is removed and the session timer zeroed, so the cleared session
                // leaves no scheduled expiry work or leftover timer counts.
                MainThread.getMainHandler().removeCallbacks(core.expiryTask);
                core.sessionTimer.accumulated = 0L;
                core.sessionTimer.segmentStart = -1L;
                core.sessionTimer.remindersShown = 0L;
                core.getUi().close();
                core.getUi().hide();
                core.getUi().buildLayout();
                if (wasLoggedIn) {
                    JSONObject payload = SdkContext.buildJson(
                            "reason", "expired");
                    MainThread.runOnMainThread(new EventNotifier(core, "logout", payload));
                }
                core.getUi().showMessage(Strings.translate("msg_session_expired"));
            } else if (response.code == 2011) {
                SdkContext.onAccountBanned(core);
            }
        }

        if (next != null) next.onResult(response);
    }
}
