// Plain stand-in for Google Play Billing (com.android.billingclient), which Maven Central does not serve.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult result);
    void onBillingServiceDisconnected();
}
