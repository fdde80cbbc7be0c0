/*
 * Retries setup from the auth dialog by handing a new config fetch to runWhenReady after dropping
 * the pending action.
 */
package com.galvovel.sdk.internal;

/** Clears the pending action and runs ConfigFetchTask. */
public final class ReloadTask implements Runnable {
	public final AuthDialog screen;

	public ReloadTask(AuthDialog screen) {
		this.screen = screen;
	}

	@Override
	public final void run() {
		screen.pendingAction = null;
		screen.core.runWhenReady(new ConfigFetchTask(screen.core, null));
	}
}
