// Plain stand-in for Google Play Billing (com.android.billingclient), which Maven Central does not serve.
package com.android.billingclient.api;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult result, QueryProductDetailsResult details);
}
