/*
 * Finishes the hosting web-pay activity when the attached view is clicked, closing the checkout
 * screen.
 */
package com.galvovel.sdk.internal;

import android.view.View;

import com.galvovel.sdk.NovaWebPayActivity;

/** Click listener for close button. */
public final class CloseClickListener implements View.OnClickListener {
	public final NovaWebPayActivity activity;

	public CloseClickListener(NovaWebPayActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.finish();
	}
}
