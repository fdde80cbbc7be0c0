// Plain stand-in for Google Play Billing (com.android.billingclient), which Maven Central does not serve.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public final class Purchase {
    final String token, accountId, packageName;
    final List<String> products;
    final int state;
    Purchase(String token, String productId, int state, String accountId, String packageName) {
        this.token = token; this.products = Collections.singletonList(productId); this.state = state;
        this.accountId = accountId; this.packageName = packageName;
    }
    public String getPurchaseToken() { return token; }
    public List<String> getProducts() { return products; }
    public int getPurchaseState() { return state; }
    public AccountIdentifiers getAccountIdentifiers() { return accountId == null ? null : new AccountIdentifiers(accountId); }
    public String getPackageName() { return packageName; }
}
