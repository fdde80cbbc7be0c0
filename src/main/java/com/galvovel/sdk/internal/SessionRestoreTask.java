package com.galvovel.sdk.internal;

import com.galvovel.sdk.NovaUser;

/** Resumes a cached session, or shows phone input when there is none. */
public final class SessionRestoreTask implements Runnable {
	public final AuthDialog screen;

	public SessionRestoreTask(AuthDialog screen) {
		this.screen = screen;
	}

	@Override
	public final void run() {
		NovaCore core = screen.core;
		NovaUser fast = NovaUser.fromSessionJson(core.getStorage().readSession());
		if (fast == null) {
			core.getUi().showPhoneInput();
			// Clears any leftover error when falling back to phone input.
			core.getUi().setError((String) null);
			return;
		}
		// Marks the core as resumed before account/resume is sent with the cached user.
		core.resumed = true;
		core.getUi().setLoading(true);
		core.request("account/resume", null, fast, new LoginCallback(core, fast));
	}
}
