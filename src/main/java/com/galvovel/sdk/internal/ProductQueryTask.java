/*
 * Starts a one-time purchase by querying details for a single in-app product id.
 * ProductDetailsListener carries the answer to PurchaseFlowTask on the main thread, which launches
 * checkout. The fields hold what that later step needs: the billing manager, the result callback,
 * the account id and the activity to launch from.
 */
package com.galvovel.sdk.internal;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.QueryProductDetailsParams;

import java.util.ArrayList;

public final class ProductQueryTask implements Runnable {
    public final BillingManager manager;
    public final String productId;
    public final BillingLaunchListener product;
    public final String accountId;
    public final Activity activity;

    public ProductQueryTask(BillingManager manager, String productId, BillingLaunchListener product,
                     String accountId, Activity activity) {
        this.manager = manager;
        this.productId = productId;
        this.product = product;
        this.accountId = accountId;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // The query always holds exactly one product of type INAPP, so an id of another type comes
        // back without details and PurchaseFlowTask reports -100.
        final ArrayList<QueryProductDetailsParams.Product> prods = new ArrayList<QueryProductDetailsParams.Product>();
        prods.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productId)
                .setProductType(BillingClient.ProductType.INAPP)
                .build());
        final QueryProductDetailsParams qp = QueryProductDetailsParams.newBuilder()
                .setProductList(prods).build();
        // The manager's billing client must already exist. The call returns at once, and the
        // result arrives later through ProductDetailsListener.
        manager.billingClient.queryProductDetailsAsync(qp, new ProductDetailsListener(this));
    }
}
