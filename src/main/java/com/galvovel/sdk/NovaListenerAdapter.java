/*
 * Gives every NovaListener and NovaPhoneVerifyListener callback an empty body. A subclass
 * overrides only the events it handles, the rest are dropped, and one instance serves wherever
 * either listener type is expected.
 */
package com.galvovel.sdk;

/** CP 可只重写关心的回调. */
public class NovaListenerAdapter implements NovaListener, NovaPhoneVerifyListener {
    @Override public void onInit(int code, String message) {}
    @Override public void onLogin(NovaUser user) {}
    @Override public void onLoginFail(int code, String message, String userMessageKey) {}
    @Override public void onLogout(String reason) {}
    @Override public void onPay(NovaPayResult result) {}
    @Override public void onBind(int code, String message) {}
    @Override public void onTicket(int code, String message, long userId) {}
    @Override public void onAccountDeleted(String reason) {}

    @Override public void onPhoneVerify(int code, String message) {}
}
