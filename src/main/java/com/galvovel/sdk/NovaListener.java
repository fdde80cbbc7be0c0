package com.galvovel.sdk;

/**
 * SDK 主回调.
 * CP 实现本接口以接收初始化/登录/支付等结果.
 */
public interface NovaListener {

    /** 初始化结果 */
    void onInit(int code, String message);

    /** 登录成功 */
    void onLogin(NovaUser user);

    /**
     * 登录失败
     * @param code 错误码, 见 NovaCode.*
     */
    void onLoginFail(int code, String message, String userMessageKey);

    /** 登出 */
    void onLogout(String reason);

    /** 支付结果 */
    void onPay(NovaPayResult result);

    /** 绑定结果 */
    void onBind(int code, String message);

    /** ticket 回调 */
    void onTicket(int code, String message, long userId);

    /** 账号已被注销 */
    void onAccountDeleted(String reason);
}
