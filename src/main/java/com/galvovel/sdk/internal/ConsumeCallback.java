package com.galvovel.sdk.internal;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

/** Drops the pending purchase record once the purchase is consumed. */
public final class ConsumeCallback implements BillingCallback {
    public final PayManager manager;
    public final String purchaseToken;

    public ConsumeCallback(PayManager manager, String purchaseToken) {
        this.manager = manager;
        this.purchaseToken = purchaseToken;
    }

    @Override
    public final void onResult(int code, String message) {
        // Both 0 and 8 are treated as consumed. Any other code keeps the record.
        if (code != 0 && code != 8) {
            // keep the record - the next restore retries
            Log.w("NovaSDK", "consume failed " + code + " - will retry on next restore");
            return;
        }
        // remove the pending record of the consumed token
        JSONArray pending = manager.loadPendingPurchases();
        // Removes every entry with this token and any null entries. A null token removes nothing.
        // An empty result deletes the stored key.
        JSONArray kept = new JSONArray();
        for (int ki = 0; ki < pending.length(); ki++) {
            JSONObject e = pending.optJSONObject(ki);
            if (e != null && (purchaseToken == null || !purchaseToken.equals(e.optString("purchase_token")))) kept.put(e);
        }
        manager.savePendingPurchases(kept);
    }
}
