// Plain stand-in for Google Play Billing (com.android.billingclient), which Maven Central does not serve.
package com.android.billingclient.api;

public final class BillingResult {
    final int code;
    final String message;
    BillingResult(int code, String message) { this.code = code; this.message = message; }
    public int getResponseCode() { return code; }
    public String getDebugMessage() { return message; }
}
