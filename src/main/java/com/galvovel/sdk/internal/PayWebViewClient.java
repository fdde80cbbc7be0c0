/*
 * Routes checkout navigation in the web-pay activity through NovaWebPayActivity.handleUrl and
 * shows the progress bar whenever a page starts loading.
 */
package com.galvovel.sdk.internal;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galvovel.sdk.NovaWebPayActivity;

/** WebViewClient for pay checkout. */
public final class PayWebViewClient extends WebViewClient {
	public final NovaWebPayActivity activity;

	public PayWebViewClient(NovaWebPayActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onPageStarted(WebView view, String url, Bitmap favicon) {
		activity.progressBar.setVisibility(View.VISIBLE);
	}

	/**
	 * handleUrl decides: true stops the WebView from loading the URL itself, false lets it load.
	 */
	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
		return NovaWebPayActivity.handleUrl(activity, request.getUrl());
	}

	/**
	 * Older platform versions call this String overload; it parses the URL so both overloads share
	 * handleUrl.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		return NovaWebPayActivity.handleUrl(activity, Uri.parse(url));
	}
}
