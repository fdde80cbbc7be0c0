package com.galvovel.sdk.internal;

/** Clears the pending action and runs ShowPhoneVerifyTask. */
public final class VerifyPhoneTask implements Runnable {
	public final AuthDialog screen;

	public VerifyPhoneTask(AuthDialog screen) {
		this.screen = screen;
	}

	@Override
	public final void run() {
		screen.pendingAction = null;
		// The phone step goes through runWhenReady instead of running inline.
		screen.core.runWhenReady(new ShowPhoneVerifyTask(screen.core));
	}
}
