/*
 * Tracks at most one in-progress pay order in current and reports its outcome through finishOrder,
 * which clears it, stops polling and shows a toast. Web orders are confirmed through pay/status,
 * either as a single check or as a poll that PayPollCallback reschedules every 2 seconds until
 * pollCount reaches 10. Google Play purchases are first persisted as JSON records under
 * nova_pending_pay and then sent to pay/google_verify. GoogleVerifyCallback and ConsumeCallback
 * later update or prune that list. pendingOrderIds remembers orders reported as pending so later
 * confirmations are still tracked.
 */
package com.galvovel.sdk.internal;

import android.content.Context;
import android.util.Log;

import com.galvovel.sdk.NovaPayResult;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * In-app payment: web order status polling plus Google Play purchase
 * recording, verification and restore.
 */
public final class PayManager {
    public final SdkContext client;
    /**
     * Holds order ids reported as pending (3004) whose later verify or status result should still
     * be tracked.
     */
    public final HashSet pendingOrderIds = new HashSet();
    // verify-in-flight guard preventing concurrent double-verify of one token
    public final HashSet verifyingTokens = new HashSet();
    /**
     * PayPollCallback posts this on the main handler with a 2 second delay. It is removed when an
     * order finishes or a single check starts.
     */
    public final FlowRunnable pollTask = new FlowRunnable(this);
    public boolean locked;
    public boolean polling;
    /**
     * Counts poll requests; pollWebOrder stops once it reaches 10.
     */
    public int pollCount;
    public BillingManager billing;
    public PendingOrder current;
    /**
     * Computed once per process on the first restore: whether the Play Billing client class can be
     * loaded.
     */
    public static Boolean billingAvailable;

    public PayManager(SdkContext client) {
        this.client = client;
    }

    /**
     * Does nothing without a current order, so each order is reported at most once. Clearing
     * current first also makes later callbacks' identity checks fail. Code 1 (cancel) is tracked
     * but shows no toast.
     */
    public final void finishOrder(int code, String message) {
        PendingOrder o = current;
        if (o == null) return;
        current = null;
        MainThread.getMainHandler().removeCallbacks(pollTask);
        polling = false;
        // Maps 0 to success, 1 to cancel, 3004 to pending, and any other code to fail.
        String status = code == 0 ? "success"
                : code == 1 ? "cancel"
                : code == 3004 ? "pending"
                : "fail";
        client.trackPayment(new NovaPayResult(code, status, o.orderId,
                o.params.cpOrderId, o.params.productId, message == null ? "" : message), o.params);
        // localized result toast
        if (code == 0) client.getUi().showToast(Strings.translate("pay_success"));
        else if (code == 3004) client.getUi().showToast(Strings.translate("pay_pending"));
        else if (code != 1)
            client.getUi().showToast(message != null && message.length() > 0 ? message : Strings.translate("pay_fail"));
    }

    /** Checks the status of the current web order once. */
    public final void checkWebOnce() {
        PendingOrder o = current;
        if (o == null || !"web".equals(o.channel)) return;
        // Removing the scheduled poll lets this single check take its place.
        MainThread.getMainHandler().removeCallbacks(pollTask);
        polling = true;
        client.requestWithAuth("pay/status",
                ParamsBuilder.of("order_id", o.orderId), true,
                new PayStatusCallback(this, o));
    }

    /** Polls the current web order's status, up to 10 times. */
    public final void pollWebOrder() {
        PendingOrder o = current;
        if (o == null || !"web".equals(o.channel)) {
            polling = false;
            return;
        }
        // With pollCount at 9, one more request goes out and the next call stops.
        if (pollCount >= 10) {
            DebugLog.log("web pay poll exhausted order=" + o.orderId);
            current = null;
            polling = false;
            return;   // stop without notifying the user
        }
        pollCount++;
        client.requestWithAuth("pay/status",
                ParamsBuilder.of("order_id", o.orderId),
                true, new PayPollCallback(this, o));
    }

    /**
     * Returns without a logged-in user or when the billing class is missing. Any error while
     * setting up the query is only logged.
     */
    public final void restorePurchases() {
        if (client.currentUser == null) return;
        if (billingAvailable == null) {
            // Any Throwable, including a missing class, marks billing as unavailable for the rest
            // of the process.
            try { Class.forName("com.android.billingclient.api.BillingClient"); billingAvailable = true; }
            catch (Throwable ignored) { billingAvailable = false; }
        }
        if (!billingAvailable) return;
        try {
            if (billing == null) billing = new BillingManager(this);
            // query unconsumed purchases from Play directly
            RestoreContext ctx = new RestoreContext(this);
            billing.enqueueWhenReady(new QueryPurchasesTask(billing, ctx),
                    new PurchaseErrorHandler(ctx));
        } catch (Throwable t) {
            Log.e("NovaSDK", "restore: Play Billing 8 API unavailable", t);
        }
    }

    // ---------------- purchase verification ----------------

    public final boolean isStoreOrder(String orderId, String productId) {
        PendingOrder o = current;
        if (o == null || !"store".equals(o.channel)) return false;
        if (orderId != null && orderId.length() > 0) return orderId.equals(o.orderId);
        // without an order id the productId identifies the pending order
        return productId != null && productId.equals(o.params.productId);
    }

    /**
     * State 1 stores the purchase, then verifies it online. State 2 reports a matching current
     * store order as pending. Other states are ignored.
     */
    public final void recordPurchase(PurchaseInfo p) {
        // accountId serves as the order id. When it is empty and the product matches the current
        // store order, that order's id is used instead.
        String resolvedOrderId = p.accountId;
        if (resolvedOrderId.length() == 0 && isStoreOrder("", p.productId))
            resolvedOrderId = current.orderId;
        if (p.purchaseState == 1) {
            JSONArray pending = loadPendingPurchases();
            String prodId = p.productId;
            String tok = p.purchaseToken;
            String pkg;
            if (p.packageName != null && p.packageName.length() > 0) {
                pkg = p.packageName;
            } else {
                Context context = ActivityTracker.getAppContext();
                pkg = context == null ? "" : context.getPackageName();
            }
            long now = System.currentTimeMillis();
            JSONArray next;
            try {
                // Edits a reparsed copy. An existing record with the same token is updated in
                // place, so one token never gets two records.
                next = new JSONArray(pending.toString());
            } catch (JSONException ignored) {
                next = new JSONArray();
            }
            int idx = -1;
            for (int i = 0; i < next.length(); i++) {
                JSONObject o = next.optJSONObject(i);
                if (o != null && tok != null && tok.equals(o.optString("purchase_token"))) {
                    idx = i;
                    break;
                }
            }
            try {
                JSONObject e = idx >= 0 ? next.getJSONObject(idx) : new JSONObject();
                // A non-empty id overwrites the stored one, but an empty id never erases an id
                // stored earlier.
                if (resolvedOrderId != null && resolvedOrderId.length() > 0) e.put("order_id", resolvedOrderId);
                else if (!e.has("order_id")) e.put("order_id", ""); // keep the key present
                e.put("product_id", prodId == null ? "" : prodId);
                e.put("purchase_token", tok);
                e.put("package_name", pkg == null ? "" : pkg);
                // fails and ts are set only on first insert, so re-recording a token keeps its
                // failure count and original timestamp.
                if (!e.has("fails")) e.put("fails", 0); // verify failure counter
                if (!e.has("ts")) e.put("ts", now);
                if (idx < 0) next.put(e);
            } catch (JSONException ignored) {}
            savePendingPurchases(next);
            // persist, then verify online
            String verifyOrderId = resolvedOrderId;
            String verifyProdId = p.productId;
            String verifyTok = p.purchaseToken;
            String verifyPkg = "";
            if (p.packageName != null && p.packageName.length() > 0) {
                verifyPkg = p.packageName;
            } else {
                Context context = ActivityTracker.getAppContext();
                if (context != null) verifyPkg = context.getPackageName();
            }
            // The record has already been saved above, even when verification is skipped here.
            if (verifyingTokens.contains(verifyTok)) return; // verify still in flight, skip
            if (client.currentUser == null) {
                // not logged in: the record stays stored, report the order as pending
                if (isStoreOrder(verifyOrderId, verifyProdId)) {
                    pendingOrderIds.add(current.orderId);
                    finishOrder(3004, Strings.translate("pay_pending"));
                }
                return;
            }
            // Marked before the request; GoogleVerifyCallback removes it when the response
            // arrives.
            verifyingTokens.add(verifyTok);
            client.requestWithAuth("pay/google_verify",
                    ParamsBuilder.of("order_id", verifyOrderId, "product_id", verifyProdId,
                            "purchase_token", verifyTok, "package_name", verifyPkg),
                    true, new GoogleVerifyCallback(this, verifyTok, verifyOrderId, verifyProdId));
        } else if (p.purchaseState == 2 && isStoreOrder(resolvedOrderId, p.productId)) {
            pendingOrderIds.add(current.orderId); // tracked until confirmed later
            finishOrder(3004, Strings.translate("pay_pending"));
        }
    }

    /** Loads the stored pending purchase records. */
    public final JSONArray loadPendingPurchases() {
        SessionStore s = client.getStorage();
        // Missing storage, a missing or empty value, or unparsable JSON all yield an empty array.
        String raw = s == null ? "" : s.getValue("nova_pending_pay");
        if (raw != null && raw.length() != 0) {
            try {
                return new JSONArray(raw);
            } catch (JSONException e) {
                return new JSONArray();
            }
        }
        return new JSONArray();
    }

    /** Saves the pending purchase records; an empty list removes the key. */
    public final void savePendingPurchases(JSONArray a) {
        SessionStore s = client.getStorage();
        if (s == null) return;
        if (a.length() == 0) {
            synchronized (s) {
                s.prefs.edit().remove("nova_pending_pay").commit();
            }
        } else s.putValue("nova_pending_pay", a.toString());
    }
}
