/*
 * Starts a login of the requested type. A null or unknown type fails with 1003, and a recognized
 * but disallowed type fails with 2007. Otherwise any current or pending session is logged out, and
 * then the account dialog, guest login or OAuth flow begins.
 */
package com.galvovel.sdk.internal;

/** Starts a login of the given type. */
public final class SocialLoginTask implements Runnable {
    public final SdkContext client;
    public final String loginType;

    public SocialLoginTask(SdkContext client, String loginType) {
        this.client = client;
        this.loginType = loginType;
    }

    @Override
    public final void run() {
        if (loginType != null) {
            String[] types = LoginTypeValidator.LOGIN_TYPES;
            // Only the first five entries of LoginTypeValidator.LOGIN_TYPES are compared.
            for (int i = 0; i < 5; i++) {
                if (types[i].equals(loginType)) {
                    // Whether a type is allowed depends on server extras, locally disabled logins
                    // and the Apple services id.
                    if (!LoginTypeValidator.isLoginTypeAllowed(loginType, client.serverConfig.extras,
                            client.config.disabledLogins, client.serverConfig.appleServicesId)) {
                        client.notifyLoginFail(2007, Strings.translate("social_configuring"), loginType);
                        return;
                    }
                    // leave the current session before logging in again
                    if (client.currentUser != null || client.pendingUser != null) {
                        client.logout("switch");
                    }
                    if ("account".equals(loginType)) {
                        client.getUi().showLogin(null);
                        return;
                    }
                    if ("guest".equals(loginType)) {
                        client.loginAsGuest(true);
                        return;
                    }
                    // Every other recognized type goes through OAuth.
                    client.startOauth(loginType, true);
                    return;
                }
            }
        }
        // Reached for a null type and for any type that is not among the first five entries.
        client.notifyLoginFail(1003, "unknown login type", loginType);
    }
}
