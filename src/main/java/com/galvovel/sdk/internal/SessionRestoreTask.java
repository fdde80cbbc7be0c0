package com.galvovel.sdk.internal;

import com.galvovel.sdk.NovaUser;

/** Resumes a cached session, or shows the login when there is none. */
public final class SessionRestoreTask implements Runnable {
	public final AuthDialog screen;

	public SessionRestoreTask(AuthDialog screen) {
		this.screen = screen;
	}

	@Override
	public final void run() {
		SdkContext core = screen.core;
		NovaUser fast = NovaUser.fromSessionJson(core.getStorage().loadSession());
		if (fast == null) {
			core.getUi().showLogin(null);
			// Clears any leftover error when falling back to the login.
			core.getUi().clearError();
			return;
		}
		// Marks the core as resumed before account/resume is sent with the cached user.
		core.resumed = true;
		core.getUi().setBusy(true);
		core.request("account/resume", null, fast, new LoginCallback(core, fast));
	}
}
