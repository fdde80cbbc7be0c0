/*
 * Handles the ticket reply. On success with data and a logged-in user, it stores the ticket on
 * currentUser and emits a ticket event with code 0 on the main thread. Otherwise it emits a ticket
 * event with an empty ticket and an error code.
 */
package com.galvovel.sdk.internal;

import com.galvovel.sdk.NovaUser;

/** Callback for ticket request. */
public final class TicketCallback implements ResultCallback {
	public final SdkContext owner;

	public TicketCallback(SdkContext owner) {
		this.owner = owner;
	}

	@Override
	public final void onResult(ApiResponse response) {
		NovaUser user = owner.currentUser;
		if (response.isSuccess() && response.data != null && user != null) {
			String ticket = response.data.optString("ticket", "");
			long ticketExp = response.data.optLong("ticket_exp", 0L);
			owner.currentUser = user.withTicket(ticket, ticketExp);
			MainThread.runOnMainThread(new EventNotifier(owner, "ticket",
					SdkContext.buildJson("code", 0, "msg", "ok", "ticket", ticket, "ticketExp", ticketExp)));
			return;
		}
		// A success without data or without a current user is reported as 1002; a failed reply
		// keeps the server's code.
		int code = response.isSuccess() ? 1002 : response.code;
		MainThread.runOnMainThread(new EventNotifier(owner, "ticket",
				SdkContext.buildJson("code", code, "msg", SdkContext.toErrorMessage(code, response.message), "ticket", "",
						"ticketExp", 0)));
	}
}
