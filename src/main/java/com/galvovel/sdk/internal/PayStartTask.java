/*
 * Starts a payment for one order. It creates the PayManager on owner if needed, then rejects the
 * order with a tracked failure result when params are null, no user is logged in, another payment
 * is still current, or a required field is missing. Otherwise it stores a PendingOrder as
 * payManager.current and sends pay/create with the order fields and a PayResponseCallback.
 */
package com.galvovel.sdk.internal;

import android.util.Log;

import com.galvovel.sdk.NovaPayParams;
import com.galvovel.sdk.NovaPayResult;

import java.util.LinkedHashMap;

public final class PayStartTask implements Runnable {
	public final SdkContext owner;
	public final NovaPayParams order;

	public PayStartTask(SdkContext owner, NovaPayParams order) {
		this.owner = owner;
		this.order = order;
	}

	@Override
	public final void run() {
		if (owner.payManager == null) {
			owner.payManager = new PayManager(owner);
		}
		PayManager payManager = owner.payManager;
		NovaPayParams order = this.order;
		if (order == null) {
			payManager.client.trackPayment(new NovaPayResult(1003, "fail", "", "", "", "missing params"), null);
			return;
		}
		if (payManager.client.currentUser == null) {
			payManager.client.trackPayment(new NovaPayResult(2002, "fail", "", order.cpOrderId, order.productId,
					Strings.translate("pay_not_login")), null);
			payManager.client.getUi().showMessage(Strings.translate("pay_not_login"));
			return;
		}
		// Drop a payment lock older than five minutes
		if (payManager.current != null && System.currentTimeMillis() - payManager.current.createdAt > 300_000L) {
			// e.g. a lock created six minutes ago is cleared here and the new order may proceed.
			Log.w("NovaSDK", "dropping stale payment lock order=" + payManager.current.orderId);
			payManager.current = null;
		}
		// Any lock still set after the stale check blocks this order with a busy message.
		if (payManager.current != null) {
			payManager.client.trackPayment(new NovaPayResult(3005, "fail", "", order.cpOrderId, order.productId,
					Strings.translate("pay_busy")), null);
			payManager.client.getUi().showMessage(Strings.translate("pay_busy"));
			return;
		}
		String missing = order.missingField();
		if (missing != null) {
			payManager.client.trackPayment(new NovaPayResult(1003, "fail", "", order.cpOrderId, order.productId,
					"missing ".concat(missing)), null);
			return;
		}
		PendingOrder pending = new PendingOrder(order);
		// The lock is set before the request is sent, so a second start during the request is
		// rejected as busy.
		payManager.current = pending;
		// Optional text fields go out as empty strings rather than null; ids are passed as given.
		LinkedHashMap<String, String> params = ParamsBuilder.build(
				"cp_order_id", order.cpOrderId,
				"product_id", order.productId,
				"product_name", order.productName == null ? "" : order.productName,
				"amount", order.amount == null ? "" : order.amount,
				"currency", order.currency == null ? "" : order.currency,
				"role_id", order.roleId,
				"role_name", order.roleName == null ? "" : order.roleName,
				"server_id", order.serverId,
				"server_name", order.serverName == null ? "" : order.serverName,
				"extra", order.extra == null ? "" : order.extra);
		// When web pay is not allowed in config, the request asks the server for the store
		// channel.
		if (!payManager.client.config.allowWebPay) {
			params.put("force_channel", "store");
		}
		payManager.client.requestWithAuth("pay/create", params, true, new PayResponseCallback(payManager, pending));
	}
}
