// Plain stand-in for Google Play Billing (com.android.billingclient), which Maven Central does not serve.
package com.android.billingclient.api;

public final class ProductDetails {
    final String productId;
    ProductDetails(String productId) { this.productId = productId; }
}
