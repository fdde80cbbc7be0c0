package com.galvovel.sdk.internal;

import android.util.Log;

/** Dedicated callback for Play Store billing launch outcomes. */
public final class BillingLaunchListener implements BillingCallback {
    public final PayManager payment;
    public final PendingOrder order;

    public BillingLaunchListener(PayManager payment, PendingOrder order) {
        this.payment = payment;
        this.order = order;
    }

    @Override
    public void onResult(int code, String message) {
        if (payment.current != order) return; // Guard against invalidated/cancelled orders
        
        // Maps Play Billing response codes to SDK result codes.
        int mappedCode;
        // -100 is not a Play Billing code. It maps to 3001, like ITEM_UNAVAILABLE.
        switch (code) {
            case -100:
                mappedCode = 3001;
                break;
            case 7: // ITEM_ALREADY_OWNED
                mappedCode = 3005;
                break;
            case 12: // NETWORK_ERROR
                mappedCode = 1001;
                break;
            case -3: // SERVICE_TIMEOUT
            case -2: // FEATURE_NOT_SUPPORTED
            case -1: // SERVICE_DISCONNECTED
            case 2: // SERVICE_UNAVAILABLE
            case 3: // BILLING_UNAVAILABLE
            case 5: // DEVELOPER_ERROR
                mappedCode = 3002;
                break;
            case 0: // OK
                mappedCode = 0;
                break;
            case 1: // USER_CANCELED
                mappedCode = 1;
                break;
            case 4: // ITEM_UNAVAILABLE
                mappedCode = 3001;
                break;
            default:
                mappedCode = 1002;
                break;
        }
        // An owned item triggers a restore, and the order still finishes with 3005.
        if (code == 7) {
            payment.restorePurchases();
        }
        // Raw diagnostic only to logcat; user receives sanitized code.
        Log.w("NovaSDK", "billing launch error " + code + " " + message);
        // 3001 and 3002 get translated text. Any other code, including OK, gets raw text: code 12
        // with "timeout" gives 1001 and "billing 12: timeout".
        payment.finishOrder(mappedCode, mappedCode == 3001 ? Strings.translate("pay_product_not_found") : mappedCode == 3002 ? Strings.translate("pay_store_unavailable") : "billing " + code + (message != null ? ": " + message : ""));
    }
}
