/*
 * Serves as a billing callback for a failed purchase query. It only logs a warning, ignores the
 * response code and message, and leaves the pending purchase list as it is.
 */
package com.galvovel.sdk.internal;

import android.util.Log;

public final class PurchaseErrorHandler implements BillingCallback {
    public final RestoreContext purchaseManager;

    public PurchaseErrorHandler(RestoreContext purchaseManager) {
        this.purchaseManager = purchaseManager;
    }

    @Override public final void onResult(int responseCode, String message) {
        Log.w("NovaSDK", "queryPurchasesAsync failed - keep pending list");
    }
}
