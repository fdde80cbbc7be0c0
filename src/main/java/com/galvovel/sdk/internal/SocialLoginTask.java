package com.galvovel.sdk.internal;

/** Starts a login of the given type. */
public final class SocialLoginTask implements Runnable {
    public final NovaCore client;
    public final String loginType;

    public SocialLoginTask(NovaCore client, String loginType) {
        this.client = client;
        this.loginType = loginType;
    }

    @Override
    public final void run() {
        NovaCore client = this.client;
        String loginType = this.loginType;
        if (loginType != null) {
            String[] types = LoginTypes.ALL;
            // Only the first five entries of LoginTypes.ALL are compared.
            for (int i = 0; i < 5; i++) {
                if (types[i].equals(loginType)) {
                    // An unavailable type fails with 2007 before the current session is touched.
                    if (!LoginTypes.isAvailable(loginType, client.serverConfig.enabledLogins,
                            client.config.disabledLogins, client.serverConfig.socialConfig)) {
                        client.notifyLoginFailed(2007, Strings.translate("social_configuring"), loginType);
                        return;
                    }
                    // leave the current session before logging in again
                    if (client.currentUser != null || client.pendingUser != null) {
                        client.logout("switch");
                    }
                    // "account" only opens the login UI, after any session has been logged out
                    // above.
                    if ("account".equals(loginType)) {
                        client.getUi().showMessage((String) null);
                        return;
                    }
                    if ("guest".equals(loginType)) {
                        client.loginAsGuest(true);
                        return;
                    }
                    client.loginWith(loginType, true);
                    return;
                }
            }
        }
        // A null or unmatched type ends here with 1003.
        client.notifyLoginFailed(1003, "unknown login type", loginType);
    }
}
