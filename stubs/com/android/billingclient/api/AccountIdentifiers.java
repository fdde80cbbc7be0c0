// Plain stand-in for Google Play Billing (com.android.billingclient), which Maven Central does not serve.
package com.android.billingclient.api;

public final class AccountIdentifiers {
    final String accountId;
    AccountIdentifiers(String accountId) { this.accountId = accountId; }
    public String getObfuscatedAccountId() { return accountId; }
}
