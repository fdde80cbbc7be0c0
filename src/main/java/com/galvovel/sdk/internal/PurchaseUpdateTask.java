/*
 * Handles one batch of Play purchase updates on the main thread. On OK, each converted purchase is
 * recorded with PayManager. On any other code, ITEM_ALREADY_OWNED triggers a restore, and if the
 * current order uses the store channel, the billing code is mapped to an SDK status and the order
 * is finished.
 */
package com.galvovel.sdk.internal;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;

import java.util.ArrayList;

public final class PurchaseUpdateTask implements Runnable {
    @Override
    public final void run() {
        PayManager host = owner.host;
        int code = billingResult.getResponseCode();
        String debug = billingResult.getDebugMessage();

        if (code == BillingClient.BillingResponseCode.OK) {
            int n = purchases.size();
            for (int i = 0; i < n; i++) {
                host.recordPurchase((PurchaseInfo) purchases.get(i));
            }
            return;
        }
        // The current order is read before restorePurchases runs, so the store-channel check below
        // sees the order as it was when the update arrived.
        PendingOrder order = host.current;
        // The restore runs on ITEM_ALREADY_OWNED whether or not a store order is pending.
        if (code == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            host.restorePurchases();
        }
        if (order != null && "store".equals(order.channel)) {
            // Some mappings: USER_CANCELED gives status 1, NETWORK_ERROR gives 1001,
            // ITEM_ALREADY_OWNED gives 3005, and any code not listed falls back to 1002.
            int status;
            if (code == -100) status = 3001;
            else if (code == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) status = 3005;
            else if (code == BillingClient.BillingResponseCode.NETWORK_ERROR) status = 1001;
            else if (code == BillingClient.BillingResponseCode.USER_CANCELED) status = 1;
            else if (code == BillingClient.BillingResponseCode.ITEM_UNAVAILABLE) status = 3001;
            else if (code == -3 // service timeout
                    || code == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED
                    || code == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED
                    || code == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE
                    || code == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE
                    || code == BillingClient.BillingResponseCode.DEVELOPER_ERROR) status = 3002;
            else status = 1002;
            // Only a cancel shows the translated text. Every other status carries the raw code
            // plus Play's debug message when one exists, such as billing 12: text, or just billing
            // 12.
            String msg = status == 1
                    ? Strings.translate("pay_cancel")
                    : ("billing " + code + (debug == null ? "" : (": " + debug)));
            host.finishOrder(status, msg);
        }
    }

    public PurchaseUpdateTask(BillingManager billing, BillingResult result, ArrayList list) {
        owner = billing;
        billingResult = result;
        purchases = list;
    }

    public final BillingManager owner;
    public final BillingResult billingResult;
    public final ArrayList purchases;
}
