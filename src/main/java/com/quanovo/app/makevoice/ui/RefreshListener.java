/*
 * Maps swipe-to-refresh gestures onto comment loads. Pulling at the top reloads the newest
 * comments and scrolls up; pulling at the bottom pages in older ones. The adapter drops either
 * request while a load is running.
 */
package com.quanovo.app.makevoice.ui;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

class RefreshListener implements SwipyRefreshLayout.OnRefreshListener {
	final DefaultCommentActivity activity;

	RefreshListener(DefaultCommentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh(SwipyRefreshLayoutDirection direction) {
		if (direction == SwipyRefreshLayoutDirection.TOP) {
			activity.adapter.loadComments(true);
		} else if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
			activity.adapter.loadComments(false);
		}
	}
}
