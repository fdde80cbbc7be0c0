package com.galvovel.sdk;

/**
 * Phone-verification callback.
 */
public interface NovaPhoneVerifyListener {

    /**
     * Verification completed.
     *
     * @param code Result code
     * @param msg  Description
     */
    void onPhoneVerify(int code, String msg);
}
