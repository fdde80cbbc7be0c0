/*
 * Receives the product-details result from the billing library and posts a PurchaseFlowTask to the
 * main thread, wrapped in SafeRunnable. It passes itself along so the task can reach the
 * originating ProductQueryTask's product id, account id, activity and result callback.
 */
package com.galvovel.sdk.internal;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.QueryProductDetailsResult;

public final class ProductDetailsListener implements ProductDetailsResponseListener {
    public final ProductQueryTask flow;

    public ProductDetailsListener(ProductQueryTask flow) {
        this.flow = flow;
    }

    @Override
    public final void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult queryProductDetailsResult) {
        MainThread.getMainHandler().post(new SafeRunnable(new PurchaseFlowTask(this, billingResult, queryProductDetailsResult)));
    }
}
