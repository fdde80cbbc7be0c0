// Plain stand-in for Google Play Billing (com.android.billingclient), which Maven Central does not serve.
package com.android.billingclient.api;

import java.util.List;

public final class BillingFlowParams {
    final ProductDetails product;
    final String accountId;
    BillingFlowParams(ProductDetails product, String accountId) { this.product = product; this.accountId = accountId; }
    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
        List<ProductDetailsParams> list = List.of();
        String accountId;
        public Builder setProductDetailsParamsList(List<ProductDetailsParams> l) { list = l; return this; }
        public Builder setObfuscatedAccountId(String id) { accountId = id; return this; }
        public BillingFlowParams build() { return new BillingFlowParams(list.isEmpty() ? null : list.get(0).details, accountId); }
    }

    public static final class ProductDetailsParams {
        final ProductDetails details;
        ProductDetailsParams(ProductDetails details) { this.details = details; }
        public static Builder newBuilder() { return new Builder(); }
        public static final class Builder {
            ProductDetails details;
            public Builder setProductDetails(ProductDetails d) { details = d; return this; }
            public ProductDetailsParams build() { return new ProductDetailsParams(details); }
        }
    }
}
