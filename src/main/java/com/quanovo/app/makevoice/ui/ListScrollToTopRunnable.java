/*
 * Scrolls the adapter's activity list back to its first row when run.
 */
package com.quanovo.app.makevoice.ui;

class ListScrollToTopRunnable implements Runnable {

	final DefaultDisplayAdapter adapter;

	ListScrollToTopRunnable(DefaultDisplayAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void run() {
		// reset listview to top
		adapter.activity.getListView().setSelection(0);
	}
}
