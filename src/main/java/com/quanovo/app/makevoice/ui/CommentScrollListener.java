/*
 * Drives automatic paging and image-loading pauses for the comment list. onScroll asks the adapter
 * for older comments when the user nears the end, using the activity's own loading flag so that
 * one request fires per approach. onScrollStateChanged pauses ImageLoader while the list scrolls
 * and rebinds the rows when it stops.
 */
package com.quanovo.app.makevoice.ui;

import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

import com.quanovo.app.makevoice.settings.SettingsStore;

class CommentScrollListener implements OnScrollListener {
	final DefaultCommentActivity activity;

	CommentScrollListener(DefaultCommentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		switch (view.getId()) {
		case android.R.id.list:
			if (!activity.autoLoadEnabled) {
				break;
			}

			// Lists shorter than half a fetch are not paged. loadMore holds while fewer than 30%
			// of a fetch remain below the visible rows: with a fetch count of 20, a 40-item list
			// showing items 30 to 35 has 4 rows left, which is under 6, so it loads.
			if (totalItemCount < SettingsStore.getFetchItemCount() / 2) {
				break;
			}
			// 接近列表底部时加载更多
			boolean loadMore = (totalItemCount - (firstVisibleItem + visibleItemCount)) < (SettingsStore
					.getFetchItemCount() * 0.3);
			if (loadMore && !activity.loading) {
				if (!activity.loading) {
					activity.loading = true;
					activity.adapter.loadComments(false);
				}
			} else if (!loadMore) {
				// Reset only after scrolling back away from the end, so staying near the bottom
				// does not send repeated requests.
				activity.loading = false;
			}
			break;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			activity.imageLoader.setLoadingPaused(false);
			// Rebinding once scrolling stops runs getView again for the visible rows after image
			// loading has resumed.
			activity.adapter.notifyDataSetChanged();
		} else {
			activity.imageLoader.setLoadingPaused(true);
		}
	}
}
