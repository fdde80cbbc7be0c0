/*
 * Requests an auth ticket for the current user from account/ticket. With nobody logged in, it
 * skips the network and emits a ticket event on the main thread with code 2002, an empty ticket
 * and ticketExp 0.
 */
package com.galvovel.sdk.internal;

import org.json.JSONObject;

public final class TicketRequestTask implements Runnable {
    @Override
    public final void run() {
        SdkContext core = SdkContext.INSTANCE;
        if (core.currentUser == null) {
            JSONObject data = SdkContext.buildJson(
                    "code", 2002, "msg", "not logged in",
                    "ticket", "", "ticketExp", 0);
            MainThread.runOnMainThread(new EventNotifier(core, "ticket", data));
            return;
        }
        core.requestWithAuth("account/ticket", null, true, new TicketCallback(core));
    }
}
