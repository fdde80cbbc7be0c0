/*
 * Routes the server's reply to a pay request for the current order to one of three channels: a web
 * checkout opened in an in-app page or a custom tab, a debug-only test completion, or store
 * billing through the billing client. Replies for an order that is no longer current are ignored.
 * Failure paths end the order through finishOrder with a result code.
 */
package com.galvovel.sdk.internal;

import android.app.Activity;
import android.util.Log;

import com.galvovel.sdk.NovaPayResult;
import com.galvovel.sdk.NovaWebPayActivity;

/** Callback from pay/request. */
public final class PayResponseCallback implements ResultCallback {
    public final PayManager payment;
    public final PendingOrder order;

    public PayResponseCallback(PayManager payment, PendingOrder order) {
        this.payment = payment;
        this.order = order;
    }

    @Override
    public void onResult(ApiResponse r) {
        if (payment.current != order) return; // ignore responses for an order that is no longer current

        if (r.isSuccess() && r.data != null) {
            order.orderId = r.data.optString("order_id", "");
            order.channel = r.data.optString("channel", "store");
            String webUrl = r.data.optString("web_url", "");

            // Web pay needs all three conditions: channel "web", allowWebPay in the config and a
            // non-empty web_url; otherwise the reply falls through to the test and store checks.
            if ("web".equals(order.channel) && payment.client.config.allowWebPay && webUrl.length() > 0) {
                Activity currentAct = ActivityTracker.instance.getCurrentActivity();
                payment.client.getUi().showStatus(Strings.translate("pay_web_opening"));
                if (NovaWebPayActivity.open(currentAct, webUrl, payment.client.config.serverUrl)
                        || BrowserLauncher.openCustomTab(currentAct, webUrl)) {
                    payment.pendingOrderIds.add(order.orderId);
                    // locked is false only when the tracker reports resumed and a foreground
                    // activity exists.
                    payment.locked = !(ActivityTracker.instance.resumed && ActivityTracker.instance.getForegroundActivity() != null);
                    payment.polling = false;
                    // Code 3004 with state "pending" goes to tracking rather than ending the
                    // order, since the web page still has to complete it.
                    payment.client.trackPayment(new NovaPayResult(
                            3004, "pending", order.orderId,
                            order.params.cpOrderId, order.params.productId, Strings.translate("pay_pending")), null);
                } else {
                    payment.finishOrder(3002, "cannot open browser");
                }
                return;
            }
            // && binds tighter than ||, so this branch is taken for a "test" channel, or when the
            // server's test mode and local debug are both on.
            if ("test".equals(order.channel) || payment.client.serverConfig.payTestMode && payment.client.config.debug) {
                // A "test" channel without debug ends the order with 3002 instead of completing
                // it.
                if (payment.client.config.debug) {
                    String orderId = order.orderId;
                    if (!payment.client.config.debug) {
                        Log.w("NovaSDK", "testComplete ignored: NovaConfig.debug=false");
                        return;
                    }
                    payment.client.requestWithAuth("pay/test_complete", ParamsBuilder.of("order_id", orderId), true,
                            new PayResultCallback(payment, orderId));
                } else {
                    payment.finishOrder(3002, "test channel requires NovaConfig.debug");
                }
                return;
            }
            order.channel = "store"; // fall back to store billing
            
            // Ensure store billing exists on this game
            if (PayManager.billingAvailable == null) {
                try {
                    Class.forName("com.android.billingclient.api.BillingClient");
                    PayManager.billingAvailable = true;
                } catch (Throwable t) {
                    PayManager.billingAvailable = false;
                }
            }

            if (!PayManager.billingAvailable) {
                payment.finishOrder(3002,
                        Strings.translate("pay_store_unavailable"));
                return;
            }
            
            Activity activity = ActivityTracker.instance.getCurrentActivity();
            if (activity == null) {
                payment.finishOrder(3002, "no foreground activity");
                return;
            }
            
            payment.client.getUi().showStatus(Strings.translate("pay_processing"));
            try {
                // The billing manager is created on the first store order and then reused; errors
                // in creating it also land in the catch and end the order with 3002.
                if (payment.billing == null) payment.billing = new BillingManager(payment);
                BillingManager billing = payment.billing;
                BillingLaunchListener listener = new BillingLaunchListener(payment, order);
                // The same listener goes to the queued product task and to enqueueWhenReady, and
                // its current-order guard drops outcomes once this order is replaced.
                billing.enqueueWhenReady(new ProductQueryTask(billing, order.params.productId, listener, order.orderId, activity), listener);
            } catch (Throwable t) {
                Log.e("NovaSDK", "Play Billing 8 API unavailable", t);
                payment.finishOrder(3002, Strings.translate("pay_store_unavailable"));
            }
        } else {
            // A success without data still fails, with 1002; e.g. an ok status with null data ends
            // the order with finishOrder(1002, ...).
            int failCode = r.isSuccess() ? 1002 : r.code;
            payment.finishOrder(failCode, SdkContext.toErrorMessage(failCode, r.message));
        }
    }
}
