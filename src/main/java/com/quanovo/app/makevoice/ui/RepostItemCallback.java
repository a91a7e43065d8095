package com.quanovo.app.makevoice.ui;

import android.util.Log;

import com.quanovo.app.makevoice.Application;
import com.quanovo.app.makevoice.R;
import com.quanovo.app.makevoice.datasource.PostCallback;

/**
 * Callback to repost items
 */
class RepostItemCallback implements PostCallback {
	
	/**
	 * Create callback
	 * @param parent
	 * 		Parent activity
	 */
	RepostItemCallback(DefaultRepostActivity parent) {
		activity = parent;
	}

	/**
	 * Callback when item is reposted
	 * @param id
	 * 		Remote item id
	 */
	@Override
	public void onSuccess(String id) {
		// Unlike posting, success leaves the editor untouched and only shows a notification.
		synchronized (activity.editor) {
			Log.d("RepostActivity", "item reposted at id: " + id);
			activity.showNotification(activity.getString(R.string.post_item_succeeded), 4000);
		}
	}

	/**
	 * Callback when failed to repost item
	 * @param reason
	 * 		Why the request failed
	 * @param errorCode
	 * 		The error code
	 */
	@Override
	public void onError(String reason, int errorCode) {
		synchronized (activity.editor) {
			Log.d("RepostActivity", "item repost failed: " + reason);
			
			String text = activity.getString(R.string.post_item_failed);
			// Same code-to-message mapping as PostItemCallback. Unlisted codes keep the generic
			// text.
			if(errorCode == 3) {
				text = activity.getString(R.string.post_item_failed_not_exists);
			} else if(errorCode == 4) {
				text = activity.getString(R.string.post_item_failed_dupped);
			} else if(errorCode == 5) {
				text = activity.getString(R.string.post_item_failed_out_of_limit);
			} else if(errorCode == 6) {
				text = activity.getString(R.string.post_item_failed_request_out_of_limit);
			}
			
			// authentication problems: ask the user to log in again
			if(errorCode == 1 || errorCode == 2)
				Application.startSinaWeiboAuth(activity);
			
			// Repost failures use 10000 as the duration argument, not the 3600000 used for post
			// failures.
			activity.showNotification(text, 10000);
		}
	}
	
	/**
	 * Parent activity
	 */
	final DefaultRepostActivity activity;
}
