/*
 * Mirrors WebView loading progress and the page title into the web-pay activity's progress bar and
 * title view.
 */
package com.galvovel.sdk.internal;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.galvovel.sdk.NovaWebPayActivity;

/** WebChromeClient for pay checkout. */
public final class PayChromeClient extends WebChromeClient {
	public final NovaWebPayActivity activity;

	public PayChromeClient(NovaWebPayActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onProgressChanged(WebView view, int newProgress) {
		activity.progressBar.setProgress(newProgress);
		// The bar is hidden once progress reaches 100.
		activity.progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
	}

	@Override
	public final void onReceivedTitle(WebView view, String title) {
		// Empty titles and titles starting with http, such as a bare URL, are ignored, so the
		// previous title stays.
		if (!TextUtils.isEmpty(title) && !title.startsWith("http")) {
			activity.titleView.setText(title);
		}
	}
}
