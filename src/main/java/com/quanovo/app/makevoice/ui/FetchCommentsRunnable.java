/*
 * Runs one comment fetch for CommentListAdapter, posted by loadComments. It sets the adapter's
 * autoScroll to choose replace or append mode. It then passes the adapter itself as the listener,
 * so the result comes back through onResult or onError.
 */
package com.quanovo.app.makevoice.ui;

import com.quanovo.app.makevoice.datasource.DataSourceManager;
import com.quanovo.app.makevoice.settings.SettingsStore;

public class FetchCommentsRunnable implements Runnable {
	final CommentListAdapter owner;
	private boolean refreshFromTop;

	public FetchCommentsRunnable(CommentListAdapter owner,
			boolean refreshFromTop) {
		this.owner = owner;
		this.refreshFromTop = refreshFromTop;
	}

	@Override
	public void run() {
		// Paging is the default: fetch comments up to the oldest one already shown.
		owner.autoScroll = false;
		long itemId = owner.itemId;
		long maxCommentId = owner.oldestCommentId;
		long sinceCommentId = 0;
		// A refresh from the top jumps to the first row, shows the refresh indicator, and drops
		// the upper bound by using a maxCommentId of 0.
		if (this.refreshFromTop) {
			owner.autoScroll = true;
			owner.activity.setSelection(0);
			owner.activity.setRefreshing(true, 0);
			maxCommentId = 0;
		}
		// sinceCommentId is always 0 here; only maxCommentId changes between modes.
		DataSourceManager.getInstance().getComment(itemId, sinceCommentId,
				maxCommentId, SettingsStore.getFetchCount(),
				1, SettingsStore.getCurrentDataSourceTitle(), owner);
	}
}
