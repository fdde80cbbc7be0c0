/*
 * Defines integer result codes for the listener callbacks. 0 means success and 1 means a user
 * cancel. Failures use four-digit codes grouped by thousands: 1xxx for general network, server,
 * parameter and rate failures, 2xxx for account and login, and 3xxx for payment.
 */
package com.galvovel.sdk;

/**
 * 错误码定义.
 */
public final class NovaCode {

    // === 通用 ===
    public static final int OK              = 0;
    /**
     * USER_CANCEL sits outside the 1xxx failure block, so a caller can tell a dismissal from an
     * error by its value alone.
     */
    public static final int USER_CANCEL    = 1;
    public static final int NETWORK_ERROR  = 1001;
    public static final int SERVER_ERROR   = 1002;
    public static final int INVALID_PARAM  = 1003;
    public static final int RATE_LIMIT     = 1004;

    // === 账号模块 ===
    public static final int NOT_INITED                 = 2001;
    public static final int NOT_LOGGED_IN              = 2002;
    public static final int WRONG_CREDENTIALS          = 2003;
    public static final int ACCOUNT_DELETED            = 2004;
    public static final int SESSION_EXPIRED            = 2005;
    public static final int SOCIAL_AUTH_FAILED         = 2006;
    public static final int LOGIN_NOT_CONFIGURED       = 2007;
    public static final int USERNAME_EXISTS            = 2008;
    public static final int INVALID_CREDENTIAL_FORMAT  = 2009;
    public static final int ALREADY_BOUND              = 2010;
    public static final int ACCOUNT_BANNED             = 2011;
    public static final int PHONE_INVALID              = 2012;
    public static final int PHONE_LIMIT                = 2013;
    public static final int OTP_SEND_FAILED            = 2014;
    public static final int OTP_EXPIRED                = 2015;
    public static final int OTP_WRONG                  = 2016;

    // === 支付模块 ===
    public static final int PRODUCT_NOT_FOUND   = 3001;
    public static final int STORE_UNAVAILABLE   = 3002;
    public static final int RECEIPT_INVALID     = 3003;
    public static final int PAY_PENDING         = 3004;
    public static final int PAY_BUSY            = 3005;
    public static final int ORDER_NOT_FOUND     = 3006;
}
