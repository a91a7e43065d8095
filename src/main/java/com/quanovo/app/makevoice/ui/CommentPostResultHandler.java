/*
 * Receives the outcome of posting a comment and reports it through the activity's notification,
 * re-enabling the comment editor in both cases. Success also clears the editor; failure logs the
 * reason and picks a message by error code.
 */
package com.quanovo.app.makevoice.ui;

import android.util.Log;

import com.quanovo.app.makevoice.Application;
import com.quanovo.app.makevoice.R;
import com.quanovo.app.makevoice.datasource.CommentPostCallback;

class CommentPostResultHandler implements CommentPostCallback {
	final DefaultCommentActivity activity;

	CommentPostResultHandler(DefaultCommentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(final String result) {
		activity.showNotification(activity.getString(R.string.post_item_succeeded), 4000);
		activity.commentEditor.setEnabled(true);
		activity.commentEditor.setText("");
	}

	@Override
	public void onError(String reason, int errorCode) {
		Log.e("DefaultCommentActivity", "item post failed: " + reason);
		activity.commentEditor.setEnabled(true);

		// The generic failure message is the default, and codes 3 to 6 swap in a specific one.
		// Codes 1 and 2 start authorization via Application.startSinaWeiboAuth but still show the
		// generic message.
		String errorMsg = activity.getString(R.string.post_item_failed);
		switch (errorCode) {
		case 1:
		case 2:
			Application.startSinaWeiboAuth(activity);
			break;

		case 3:
			errorMsg = activity.getString(R.string.post_item_failed_not_exists);
			break;

		case 4:
			errorMsg = activity.getString(R.string.post_item_failed_dupped);
			break;

		case 5:
			errorMsg = activity.getString(R.string.post_item_failed_out_of_limit);
			break;

		case 6:
			errorMsg = activity.getString(R.string.post_item_failed_request_out_of_limit);
			break;
		}

		// Failures pass a larger display value than success does: 6000 against 4000.
		activity.showNotification(errorMsg, 6000);
	}
}
