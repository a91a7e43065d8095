package com.quanovo.app.makevoice.ui;

import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.quanovo.app.makevoice.R;

/**
 * Weibo profile listener
 */
class WeiboProfileListener implements com.sina.weibo.sdk.net.RequestListener {
	
	/**
	 * Create listener
	 * @param parent
	 * 		Parent activity
	 */
	WeiboProfileListener(WebViewBrowserActivity parent) {
		activity = parent;
	}
	
	/**
	 * Callback when user profile is got
	 * @param response
	 * 		The profile response returned
	 */
	@Override
	public void onComplete(String response) {
		// The title becomes the screen name on every outcome, replacing the loading text.
		activity.titleView.setText(activity.screenName);
		// TextUtils.isEmpty treats null and "" alike. Both show the no-content toast.
		if (!TextUtils.isEmpty(response)) {
			// parse the user profile
			com.sina.weibo.sdk.d.a.g user = com.sina.weibo.sdk.d.a.g.a(response);
			// A response that parses to null gets the same toast, plus a log line.
			if (user != null)
				activity.webView.loadUrl("http://weibo.com/" + user.k);
			else {
		        Log.e("WebViewBrowserActivity", "not get user profile");
				Toast.makeText(activity, activity.getString(R.string.refresh_error_no_content), 
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(activity, activity.getString(R.string.refresh_error_no_content), 
					Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Callback when error occurred
	 * @param e
	 * 		Exception info
	 */
	@Override
	public void onWeiboException(com.sina.weibo.sdk.c.c e) {
		// The title is restored on errors as well, so the loading text never stays.
		activity.titleView.setText(activity.screenName);
        Log.e("WebViewBrowserActivity", e.getMessage());
		Toast.makeText(activity, activity.getString(R.string.refresh_data_error), 
				Toast.LENGTH_LONG).show();
	}

	/**
	 * Parent activity
	 */
	final WebViewBrowserActivity activity;
}
