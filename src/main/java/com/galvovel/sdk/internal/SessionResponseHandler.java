package com.galvovel.sdk.internal;

import com.galvovel.sdk.NovaUser;

import org.json.JSONObject;

/** Handles session-scoped error codes of a response before passing it on. */
public final class SessionResponseHandler implements ResultCallback {
    public final NovaCore core;
    public final NovaUser user;
    public final String path;
    public final ResultCallback next;

    public SessionResponseHandler(NovaCore core, NovaUser user, String path, ResultCallback next) {
        this.core = core;
        this.user = user;
        this.path = path;
        this.next = next;
    }

    @Override
    public void onResult(ApiResponse response) {
        // The logged-in user takes precedence over a pending one.
        NovaUser checkUser = core.currentUser != null ? core.currentUser : core.pendingUser;
        // Only validate session-scoped errors if user is still on the same session
        if (user != null && checkUser != null
                && user.getToken().equals(checkUser.getToken())
                && !"account/resume".equals(path)
                && !"account/logout".equals(path)) {
            // 2004 logs in again as the same uid.
            if (response.code == 2004) {
                NovaCore.reloginAs(core, user.getUid());
            } else if (response.code == 2005) {
                boolean wasLoggedIn = core.currentUser != null;
                core.currentUser = null;
                core.pendingUser = null;
                SessionStore storage = core.getStorage();
                // Synchronized on the shared store. commit writes before the timers are reset.
                synchronized (storage) {
                    storage.prefs.edit().remove("nova_session").commit();
                }
                core.lastLoginTime = 0;
                MainThread.getHandler().removeCallbacks(core.expiryTask);
                core.sessionTimer.elapsed = 0L;
                core.sessionTimer.resumedAt = -1L;
                core.sessionTimer.reported = 0L;
                core.getUi().finish();
                core.getUi().hide(false);
                core.getUi().buildLayout();
                // The logout event fires only when a user was fully logged in. A pending-only
                // session ends with just the error message.
                if (wasLoggedIn) {
                    JSONObject payload = NovaCore.buildJson(
                            "reason", "expired");
                    MainThread.runOnMainThread(new EventNotifier(core, "logout", payload));
                }
                core.getUi().showError(Messages.translate("msg_session_expired"));
            } else if (response.code == 2011) {
                NovaCore.resetSession(core);
            }
        }

        // next always receives the response, after any session handling, whether or not a code
        // matched.
        if (next != null) next.onResult(response);
    }
}
