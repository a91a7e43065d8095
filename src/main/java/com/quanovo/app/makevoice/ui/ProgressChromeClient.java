/*
 * Shows a WebView's loading progress in the activity's window progress bar.
 */
package com.quanovo.app.makevoice.ui;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class ProgressChromeClient extends WebChromeClient {
	final WebViewBrowserActivity activity;

	ProgressChromeClient(WebViewBrowserActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		// Progress is held at 10 or more so the bar shows from the start. It is then scaled by 100
		// because Activity.setProgress runs from 0 to 10000, and the bar is hidden at 100.
		int progress = Math.max(newProgress, 10);
		activity.setProgress(progress * 100);
		if (progress == 100) {
			activity.setProgressBarVisibility(false);
		}
	}
}
