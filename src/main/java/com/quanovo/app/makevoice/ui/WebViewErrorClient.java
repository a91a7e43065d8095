package com.quanovo.app.makevoice.ui;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

/**
 * Simple web view client to handle error
 */
class WebViewErrorClient extends WebViewClient {

	/**
	 * Create a web view client
	 * @param parent
	 * 		Parent activity
	 * @param context
	 * 		Activity to show error toasts in
	 */
	WebViewErrorClient(WebViewBrowserActivity parent, Activity context) {
		// Toasts are shown with the context passed here. WebViewBrowserActivity passes itself for
		// both arguments.
		activity = parent;
		this.context = context;
	}
	
	/**
	 * Error occurred when loading page
	 * @param view
	 * 		The view currently loading
	 * @param errorCode
	 * 		The error code
	 * @param description
	 * 		Error description
	 * @param failingUrl
	 * 		The failing url
	 */
	@Override
	public void onReceivedError(WebView view, int errorCode, 
			String description, String failingUrl) {
		// The short toast is the only reaction; no retry or navigation follows.
		Toast.makeText(context, "ERROR: " + description, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Parent activity
	 */
	final WebViewBrowserActivity activity;
	
	/**
	 * Activity to show error toasts in
	 */
	private final Activity context;
}
