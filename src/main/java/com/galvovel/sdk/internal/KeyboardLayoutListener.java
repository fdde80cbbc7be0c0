package com.galvovel.sdk.internal;

import android.view.ViewTreeObserver;

/** Re-applies the safe-area insets on every global layout pass. */
public final class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	public final SafeAreaLayout target;

	public KeyboardLayoutListener(SafeAreaLayout target) {
		this.target = target;
	}

	@Override
	public final void onGlobalLayout() {
		// Runs on every layout pass, so inset changes such as the keyboard opening are picked up.
		this.target.updateSafeInsets();
	}
}
