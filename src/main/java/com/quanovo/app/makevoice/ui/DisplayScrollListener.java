/*
 * Loads more rows as the list nears its end, and pauses image loading while the list moves. The
 * activity's pendingRefresh stops repeated requests during one approach to the end, and it is
 * cleared once the end is no longer near.
 */
package com.quanovo.app.makevoice.ui;

import android.util.Log;
import android.widget.AbsListView;

import com.quanovo.app.makevoice.settings.SettingsStore;

class DisplayScrollListener implements AbsListView.OnScrollListener {
	final DefaultDisplayActivity activity;

	DisplayScrollListener(DefaultDisplayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		switch (view.getId()) {
		case android.R.id.list:
			if (activity.autoLoadEnabled) {
				// This applies only once the list holds at least half a fetch. loadMore is true
				// when fewer than 30% of a fetch remain below the last visible row. For example,
				// with a fetch of 20, a 40-row list showing rows 25 to 34 has 5 left, under 6, so
				// it loads.
				if (totalItemCount >= SettingsStore.getFetchCount() / 2) {
					boolean loadMore = totalItemCount
							- (firstVisibleItem + visibleItemCount) < SettingsStore
							.getFetchCount() * 0.3;
					if (loadMore && !activity.pendingRefresh) {
						if (!activity.pendingRefresh) {
							Log.d("DefaultDisplayActivity",
									"auto trying to fetch more item");
							activity.pendingRefresh = true;
							activity.adapter.refresh(false);
						}
					} else if (!loadMore) {
						activity.pendingRefresh = false;
					}
				}
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Images load only while the list is still, and the redraw picks
		// up what was skipped during the scroll.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			activity.imageLoader.setLoadingPaused(false);
			activity.adapter.notifyDataSetChanged();
		} else {
			activity.imageLoader.setLoadingPaused(true);
		}
	}

}
