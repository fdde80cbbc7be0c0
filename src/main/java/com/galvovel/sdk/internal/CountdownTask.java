/*
 * Writes the seconds left until core.deleteAt, in epoch seconds, into the dialog's countdown view
 * while the dialog is on step 4. It posts screen.deleteCountdown again one second later until the
 * deadline passes.
 */
package com.galvovel.sdk.internal;

/** Updates the countdown once a second until the deadline passes. */
public final class CountdownTask implements Runnable {
	public final AuthDialog screen;

	public CountdownTask(AuthDialog screen) {
		this.screen = screen;
	}

	@Override
	public final void run() {
		if (screen.countdownView == null || screen.step != 4) return;
		long ts = screen.core.deleteAt;
		long now = System.currentTimeMillis() / 1000L;
		// A deadline of 0 or less shows 0; e.g. deleteAt 1000 and now 940 shows 60 seconds.
		long remaining = ts > 0 ? Math.max(0, ts - now) : 0;
		screen.countdownView.setText(TimeFormatter.formatDuration(remaining));
		if (ts > 0 && now >= ts) {
			// deleteRequested lets the status request fire at most once per screen; after the
			// deadline nothing is reposted.
			if (!screen.deleteRequested) {
				screen.deleteRequested = true;
				SdkContext core = screen.core;
				if (core.currentUser != null && core.serverConfig.deleteAccountEnabled) {
					core.requestWithAuth("account/delete_status", null, true, new DeleteStatusCallback(core));
					return;
				}
			}
		} else {
			MainThread.getMainHandler().postDelayed(screen.deleteCountdown, 1000);
		}
	}
}
