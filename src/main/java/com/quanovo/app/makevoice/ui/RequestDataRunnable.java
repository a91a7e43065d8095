package com.quanovo.app.makevoice.ui;

import com.quanovo.app.makevoice.datasource.DataSourceManager;
import com.quanovo.app.makevoice.settings.SettingsStore;

/**
 * Requests a page of items. A refresh also clears the list when the data loads.
 */
public class RequestDataRunnable implements Runnable {

	final DefaultDisplayAdapter adapter;
	private boolean refresh;

	public RequestDataRunnable(DefaultDisplayAdapter adapter, boolean refresh) {
		this.adapter = adapter;
		this.refresh = refresh;
	}

	@Override
	public void run() {
		long maxId = 0, sinceId = 0;

		// resetOnLoad is cleared first, so only a refresh run leaves it set.
		adapter.resetOnLoad = false;

		// A normal request passes the oldest loaded id as maxId and 0 as sinceId. A refresh passes
		// the newest id as sinceId and 0 as maxId.
		maxId = adapter.oldestItemId;
		if (refresh) {
			adapter.resetOnLoad = true;
			sinceId = adapter.newestItemId;
			maxId = 0;

			// reset listview to top
			adapter.activity.setSelection(0);

			// show progress bar
			adapter.activity.setRefreshing(true, 0);
		}

		// request data from datasource
		DataSourceManager.getInstance().requestData(sinceId, maxId, SettingsStore.getFetchCount(), 1, DataSourceManager.DATA_REQUEST_TYPE_TEXT, SettingsStore.getCurrentDataSourceTitle(), true, adapter.datasource);
	}
}
