// Plain stand-in for Google Play Billing (com.android.billingclient), which Maven Central does not serve.
package com.android.billingclient.api;

public final class ConsumeParams {
    final String token;
    ConsumeParams(String token) { this.token = token; }
    public static Builder newBuilder() { return new Builder(); }
    public static final class Builder {
        String token;
        public Builder setPurchaseToken(String t) { token = t; return this; }
        public ConsumeParams build() { return new ConsumeParams(token); }
    }
}
