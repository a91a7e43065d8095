package com.quanovo.app.makevoice.ui;

import android.util.Log;

import com.quanovo.app.makevoice.Application;
import com.quanovo.app.makevoice.R;
import com.quanovo.app.makevoice.datasource.PostCallback;

/**
 * Callback to post items
 */
class PostItemCallback implements PostCallback {
	
	/**
	 * Create callback
	 * @param parent
	 * 		Parent activity
	 */
	PostItemCallback(DefaultPostActivity parent) {
		activity = parent;
	}

	/**
	 * Callback when item is posted
	 * @param id
	 * 		Remote item id
	 */
	@Override
	public void onSuccess(String id) {
		// Locks on the editor, so these state changes do not interleave with other code that
		// synchronizes on the same editor.
		synchronized (activity.textEditor) {
			// Success uses 4000 as the duration argument, far shorter than the 3600000 used for
			// failures.
			activity.showNotification(activity.getString(R.string.post_item_succeeded), 4000);
			activity.postState = PostState.SENT;
			activity.clearState();
			activity.textEditor.setEnabled(true);
			activity.textEditor.setText("");
		}
	}

	/**
	 * Callback when failed to post item
	 * @param reason
	 * 		Why the request failed
	 * @param errorCode
	 * 		The error code that request failed
	 */
	@Override
	public void onError(String reason, int errorCode) {
		synchronized (activity.textEditor) {
			Log.e("PostActivity", "item post failed: " + reason);
			activity.postState = PostState.FAILED;
			// The editor is re-enabled but its text kept, so the same post can be retried; the saved
			// draft no longer says SENDING, so the next post screen opens unlocked.
			activity.textEditor.setEnabled(true);
			activity.saveState();
			
			String text = activity.getString(R.string.post_item_failed);
			// Codes 3 to 6 pick a specific message. Every other code, including 1 and 2, keeps the
			// generic failure text.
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
			
			activity.showNotification(text, 3600000);
		}
	}
	
	/**
	 * Parent activity
	 */
	final DefaultPostActivity activity;
}
