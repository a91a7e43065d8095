/*
 * Turns a swipe on the refresh layout into an adapter load: a pull at the top calls refresh(true)
 * and a pull at the bottom refresh(false). That flag is handed to the request as resetOnLoad. Any
 * other direction does nothing.
 */
package com.quanovo.app.makevoice.ui;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

class DisplayRefreshListener implements SwipyRefreshLayout.OnRefreshListener {
	final DefaultDisplayActivity activity;

	DisplayRefreshListener(DefaultDisplayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh(SwipyRefreshLayoutDirection direction) {
		if (direction == SwipyRefreshLayoutDirection.TOP) {
			activity.adapter.refresh(true);
		} else if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
			activity.adapter.refresh(false);
		}
	}

}
