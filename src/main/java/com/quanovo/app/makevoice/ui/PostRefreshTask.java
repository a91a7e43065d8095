/*
 * Run 600 ms after a load result to turn off the activity's refresh indicator.
 */
package com.quanovo.app.makevoice.ui;

class PostRefreshTask implements Runnable {
	final DefaultDisplayAdapter adapter;

	PostRefreshTask(DefaultDisplayAdapter adapter) {
		this.adapter = adapter;
	}

	public void run() {
		this.adapter.activity.setRefreshing(false, 2);
	}
}
