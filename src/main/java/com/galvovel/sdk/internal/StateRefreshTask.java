package com.galvovel.sdk.internal;

/** Refreshes the dialog views when the dialog view exists. */
public final class StateRefreshTask implements Runnable {
	public final SdkContext owner;

	public StateRefreshTask(SdkContext owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		AuthDialog dialog = owner.ui;
		// Nothing is refreshed before the dialog view exists, since every update call works on its
		// views.
		if (dialog != null && dialog.content != null) {
			dialog.updateTitle();
			dialog.updateForm();
			dialog.updateButtons();
			dialog.updateMessage();
		}
	}
}
