package com.quanovo.app.makevoice.ui;

/**
 * Selecting row 0 scrolls the list back to its top.
 */
class ListScrollToTopRunnable implements Runnable {

	final DefaultDisplayAdapter activity;

	ListScrollToTopRunnable(DefaultDisplayAdapter activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// reset listview to top
		activity.activity.getListView().setSelection(0);
	}
}
