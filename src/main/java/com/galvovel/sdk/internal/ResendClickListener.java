package com.galvovel.sdk.internal;

import android.os.SystemClock;
import android.view.View;

/** Click listener for resend button. */
public final class ResendClickListener implements View.OnClickListener {
	public final AuthDialog screen;

	public ResendClickListener(AuthDialog screen) {
		this.screen = screen;
	}

	@Override
	public final void onClick(View v) {
		// Resend only when the dialog is idle and the resend cooldown has run out
		if (!screen.busy) {
			long remaining = screen.resendAt - SystemClock.elapsedRealtime();
			// Rounds up to whole seconds: 1 ms left still counts as 1 and blocks the resend. Only
			// a count of 0 allows it.
			if ((remaining <= 0L ? 0 : (int) ((remaining + 999L) / 1000L)) == 0) {
				SdkContext core = screen.core;
				// A click while a request is in flight does nothing.
				if (!core.requestInFlight) {
					if (core.phoneNumber.length() == 0) {
						// No phone number yet: go back to the phone step
						core.getUi().setPhoneStep(core.pendingUser != null);
						return;
					}
					core.sendPhoneOtp(core.phoneNumber);
				}
			}
		}
	}
}
