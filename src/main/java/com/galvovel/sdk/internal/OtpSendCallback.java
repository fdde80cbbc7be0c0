/*
 * Handles the server reply to an OTP send for one user and phone. It clears the in-flight and busy
 * state, drops replies whose user token no longer matches the current or pending user, and hands
 * errors to SdkContext.handleApiError. On success it records the phone, then either completes
 * verification at once or moves the AuthDialog to step 6 with the masked phone, a resend deadline
 * and an optional debug code.
 */
package com.galvovel.sdk.internal;

import android.os.SystemClock;

import com.galvovel.sdk.NovaUser;

/** Callback for sending OTP. */
public final class OtpSendCallback implements ResultCallback {
	public final SdkContext owner;
	public final NovaUser user;
	public final String phone;

	public OtpSendCallback(SdkContext owner, NovaUser user, String phone) {
		this.owner = owner;
		this.user = user;
		this.phone = phone;
	}

	@Override
	public final void onResult(ApiResponse response) {
		owner.requestInFlight = false;
		owner.getUi().setBusy(false);

		// Ignore a response for a user that is no longer the active one
		NovaUser current = owner.currentUser != null ? owner.currentUser : owner.pendingUser;
		if (current == null || !user.getToken().equals(current.getToken())) {
			return;
		}

		if (!response.isSuccess()) {
			SdkContext.handleApiError(owner, response);
			return;
		}

		owner.phoneNumber = phone;
		// The server's masked phone is preferred; local masking is used when the value is absent,
		// null or empty.
		String masked = (response.data != null && !response.data.isNull("phone_masked"))
				? response.data.optString("phone_masked", "") : "";
		if (masked.length() == 0) {
			masked = PhoneUtils.maskPhone(phone);
		}

		// expires_in and resend_after both 0: no code was sent, finish with the phone attached
		if (response.data != null && response.data.has("expires_in")
				&& response.data.optInt("expires_in", -1) == 0
				&& response.data.optInt("resend_after", -1) == 0) {
			SdkContext.onPhoneVerified(owner, user.withPhone(masked, true));
			return;
		}
		String debugCode = (owner.config.debug && response.data != null
				&& response.data.has("debug_code") && !response.data.isNull("debug_code"))
				? response.data.optString("debug_code", "") : "";
		AuthDialog ui = owner.getUi();
		// Uses the server's resend_after, clamped to at least 0, and otherwise the configured
		// otpResendSeconds.
		int resendAfter = (response.data != null && response.data.has("resend_after")
				&& !response.data.isNull("resend_after"))
				? Math.max(0, response.data.optInt("resend_after", owner.serverConfig.otpResendSeconds))
				: owner.serverConfig.otpResendSeconds;
		// A debug code is kept only in debug config and only when it matches otpPattern; otherwise
		// the otp field is cleared.
		if (debugCode == null || !PhoneUtils.otpPattern.matcher(debugCode).matches()) {
			debugCode = "";
		}

		// Switch the dialog to the OTP input step
		ui.maskedPhone = masked == null ? "" : masked;
		// resendAt is in elapsedRealtime milliseconds; e.g. resendAfter 60 gives now plus 60000,
		// which the resend button checks.
		ui.resendAt = Math.max(0, resendAfter) * 1000L + SystemClock.elapsedRealtime();
		if (debugCode.length() > 0) {
			ui.fields.put("otp_code", debugCode);
		} else {
			ui.fields.remove("otp_code");
		}
		ui.step = 6;
		ui.message = "";
		ui.busy = false;
		// Dialog state is set either way; views refresh only while the dialog is showing.
		if (ui.isShowing()) {
			ui.updateForm();
			ui.updateMessage();
		}
	}
}
