package com.syvofen.middleware;

public class Constants {
    /** Base address of the middleware server; the system property syvofen.ownerServer overrides it. */
    public static String ownerServer = System.getProperty("syvofen.ownerServer", "http://203.0.113.10:9006");

    /** Status file of the market, set by OwnerSdkHelper.init. */
    public static String checkIsShowChangeUserUrl;
}
