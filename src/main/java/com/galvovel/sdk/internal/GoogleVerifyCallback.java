/*
 * Applies the server's verdict on one Google Play purchase token. The result goes to the active
 * store order, to a tracked pending order, or only to the log. On success it queues a consume of
 * the token, and ConsumeCallback then drops the stored pending record. Rejection codes raise the
 * record's failure counter and purge the record on the third failure. Other failures leave the
 * record stored for a later restore to retry.
 */
package com.galvovel.sdk.internal;

import android.util.Log;

import com.galvovel.sdk.NovaPayResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The server-side Google Play purchase verification callback. */
public final class GoogleVerifyCallback implements ResultCallback {
    public final PayManager manager;
    public final String purchaseToken;
    public final String orderId;
    public final String productId;

    public GoogleVerifyCallback(PayManager manager, String purchaseToken, String orderId, String productId) {
        this.manager = manager;
        this.purchaseToken = purchaseToken;
        this.orderId = orderId;
        this.productId = productId;
    }

    @Override
    public final void onResult(ApiResponse r) {
        PayManager m = manager;
        // The guard is released before any branch, so every return path leaves the token free to
        // be verified again by a later recordPurchase.
        m.verifyingTokens.remove(purchaseToken);
        boolean orderMatch = m.isStoreOrder(orderId, productId);
        // Uses the server's order_id when present. If data is null or lacks the key, the requested
        // id is kept.
        String verifiedOrderId = r.data != null ? r.data.optString("order_id", orderId) : orderId;
        // A result is reported only when it matches the current store order or when either id was
        // earlier marked pending.
        final boolean trackRestore = orderMatch || m.pendingOrderIds.contains(orderId)
                || m.pendingOrderIds.contains(verifiedOrderId);
        if (r.isSuccess()) {
            // server confirmed - consume the purchase
            if (m.billing == null) m.billing = new BillingManager(m);
            String token = purchaseToken;
            ConsumeCallback consumeCb = new ConsumeCallback(m, token);
            m.billing.enqueueWhenReady(new ConsumePurchaseTask(m.billing, token, consumeCb), consumeCb);
            if (orderMatch) {
                // An empty server id keeps the id already on the current order.
                m.current.orderId = verifiedOrderId.length() > 0 ? verifiedOrderId : m.current.orderId;
                m.finishOrder(0, "ok");
            } else if (trackRestore) {
                m.pendingOrderIds.remove(orderId);
                m.pendingOrderIds.remove(verifiedOrderId);
                m.client.trackPayment(new NovaPayResult(0, "success",
                        verifiedOrderId, "", productId, "ok"), null);
            } else {
                // restored purchase the app was not expecting - already verified and consumed above
                DebugLog.log("restored purchase verified order=" + verifiedOrderId);
            }
            return;
        }
        // count verify failures and purge the record after 3
        if (r.code == 3003 || r.code == 3006) {
            Log.w("NovaSDK", "google_verify rejected code=" + r.code + " " + r.message);
            JSONArray stored = m.loadPendingPurchases();
            String token = purchaseToken;
            JSONArray pending;
            try {
                pending = new JSONArray(stored.toString());
            } catch (JSONException ignore) {
                pending = new JSONArray();
            }
            int idx = -1;
            for (int i = 0; i < pending.length(); i++) {
                JSONObject o = pending.optJSONObject(i);
                if (o != null && token != null && token.equals(o.optString("purchase_token"))) {
                    idx = i;
                    break;
                }
            }
            if (idx >= 0) {
                JSONObject jobj = pending.optJSONObject(idx);
                // A record without fails counts from 0. A stored 0 becomes 1 and is written back,
                // while a stored 2 becomes 3 and removes the record.
                int fails = jobj.optInt("fails", 0) + 1;
                if (fails >= 3) {
                    JSONArray kept = new JSONArray();
                    for (int ki = 0; ki < pending.length(); ki++) {
                        JSONObject e = pending.optJSONObject(ki);
                        if (e != null && (token == null || !token.equals(e.optString("purchase_token")))) kept.put(e);
                    }
                    pending = kept;
                } else {
                    try { jobj.put("fails", fails); } catch (JSONException ignore) {}
                }
            }
            // Saved even when no record matched the token, which rewrites the stored list
            // unchanged.
            m.savePendingPurchases(pending);
            if (orderMatch) {
                m.finishOrder(r.code, SdkContext.toErrorMessage(r.code, r.message));
            } else if (trackRestore) {
                m.pendingOrderIds.remove(orderId);
                m.client.trackPayment(new NovaPayResult(r.code, "fail",
                        verifiedOrderId, "", productId, r.message), null);
            }
        } else {
            // The stored record stays. A matching current order is reported as pending, and its id
            // is kept so a later verify can still track the outcome.
            Log.w("NovaSDK", "google_verify retry later code=" + r.code);
            if (orderMatch) {
                m.pendingOrderIds.add(m.current.orderId);
                m.finishOrder(3004, Strings.translate("pay_pending"));
            }
        }
    }
}
