/*
 * Handles the reply to an OTP verify request. After the same in-flight reset, stale-user check and
 * error routing as the send path, it merges the reply's login data into the user the request was
 * made for. The merged user goes to SdkContext.onPhoneVerified when its phone is verified;
 * otherwise error 1002 is shown.
 */
package com.galvovel.sdk.internal;

import com.galvovel.sdk.NovaUser;

import org.json.JSONObject;

/** Callback for verifying OTP. */
public final class OtpVerifyCallback implements ResultCallback {
	public final SdkContext owner;
	public final NovaUser user;
	public final String phone;

	public OtpVerifyCallback(SdkContext owner, NovaUser user, String phone) {
		this.owner = owner;
		this.user = user;
		this.phone = phone;
	}

	@Override
	public final void onResult(ApiResponse response) {
		owner.requestInFlight = false;
		owner.getUi().setBusy(false);

		// Ignore a response for a user that is no longer the active one
		NovaUser active = owner.currentUser != null ? owner.currentUser : owner.pendingUser;
		if (active == null || !user.getToken().equals(active.getToken())) {
			return;
		}

		if (!response.isSuccess()) {
			SdkContext.handleApiError(owner, response);
			return;
		}

		NovaUser current = user;
		JSONObject data = response.data;
		NovaUser parsed = NovaUser.fromLoginData(data, current.isResumed());
		NovaUser merged;
		if (parsed != null) {
			// Partner ids come from the reply only when it has either partner field. Ticket and
			// expiry come from it only when the new ticket is non-empty, and isNew and isResumed
			// are taken from the existing user.
			boolean registered = data.has("partner_id") || data.has("reg_partner_id");
			boolean hasNewTicket = parsed.getTicket().length() > 0;
			merged = new NovaUser(
					parsed.getUid(), parsed.getToken(),
					hasNewTicket ? parsed.getTicket() : current.getTicket(),
					hasNewTicket ? parsed.getTicketExp() : current.getTicketExp(),
					parsed.getLoginType(), parsed.getUsername(), parsed.getDisplayName(),
					parsed.isBound(), current.isNew(), current.isResumed(),
					registered ? parsed.getPartnerId() : current.getPartnerId(),
					registered ? parsed.getRegPartnerId() : current.getRegPartnerId(),
					parsed.getPhone().length() > 0 ? parsed.getPhone() : PhoneUtils.maskPhone(phone),
					!data.has("phone_verified") || parsed.isPhoneVerified());
		} else {
			// With no parseable login data, the existing user is kept and marked verified with the
			// locally masked phone.
			merged = current.withPhone(PhoneUtils.maskPhone(phone), true);
		}

		// A verify response that leaves the phone unverified is reported as an error
		if (merged.isPhoneVerified()) {
			SdkContext.onPhoneVerified(owner, merged);
			return;
		}

		owner.getUi().showMessage(SdkContext.toErrorMessage(1002, ""));
	}
}
