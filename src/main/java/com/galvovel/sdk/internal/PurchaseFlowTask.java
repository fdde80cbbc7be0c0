/*
 * Launches the purchase screen for a queried product on the main thread. Failures are reported
 * through the originating task's callback with a code and a message.
 */
package com.galvovel.sdk.internal;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.QueryProductDetailsResult;

import java.util.Collections;
import java.util.List;

/** Posted to main thread to start the flow. Detail query result then leads to launchBillingFlow. */
public final class PurchaseFlowTask implements Runnable {
    public final ProductDetailsListener listener;
    public final BillingResult result;
    public final QueryProductDetailsResult details;

    public PurchaseFlowTask(ProductDetailsListener listener, BillingResult result, QueryProductDetailsResult details) {
        this.listener = listener;
        this.result = result;
        this.details = details;
    }

    @Override
    public final void run() {
        // A failed details query is passed on with its billing code and debug message, and nothing
        // is launched.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            listener.flow.product.onResult(result.getResponseCode(), result.getDebugMessage());
            return;
        }
        // A null result object, a null list and an empty list are all handled the same way below.
        final List<com.android.billingclient.api.ProductDetails> list =
                details == null ? null : details.getProductDetailsList();
        if (list == null || list.isEmpty()) {
            // This case uses -100 as its code, with the product id in the message.
            listener.flow.product.onResult(-100,
                    "product not found: " + listener.flow.productId);
            return;
        }
        // Only the first returned entry is used; the query asked for one id, so at most one is
        // expected.
        final BillingFlowParams.Builder b = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(
                        Collections.singletonList(
                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                        .setProductDetails(list.get(0))
                                        .build()));
        // The account id is attached only when it has 1 to 64 characters; a null, empty or
        // 65-character id is left off without any report.
        if (listener.flow.accountId != null && listener.flow.accountId.length() > 0
                && listener.flow.accountId.length() <= 64) {
            b.setObfuscatedAccountId(listener.flow.accountId);
        }
        // This runs on the main thread, where ProductDetailsListener posted the task, with the
        // activity captured at query time.
        final BillingResult flow = listener.flow.manager.billingClient.launchBillingFlow(listener.flow.activity, b.build());
        // Only a failed launch is reported here; this task reports nothing after a successful
        // launch.
        if (flow.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            listener.flow.product.onResult(flow.getResponseCode(), flow.getDebugMessage());
        }
    }
}
