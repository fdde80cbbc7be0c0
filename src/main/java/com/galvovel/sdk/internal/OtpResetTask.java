package com.galvovel.sdk.internal;

/** Resets the dialog to the OTP input form. */
public final class OtpResetTask implements Runnable {
	public final AuthDialog screen;

	public OtpResetTask(AuthDialog screen) {
		this.screen = screen;
	}

	@Override
	public final void run() {
		screen.pendingAction = null;
		screen.step = 5;
		screen.message = "";
		// Drops any debug code stored by the send step before redrawing.
		screen.fields.remove("otp_code");
		screen.updateForm();
	}
}
