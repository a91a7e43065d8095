/*
 * Run 600 ms after a load error to turn off the activity's refresh indicator.
 */
package com.quanovo.app.makevoice.ui;

class InitialRefreshTask implements Runnable {
	final DefaultDisplayAdapter adapter;

	InitialRefreshTask(DefaultDisplayAdapter adapter) {
		this.adapter = adapter;
	}

	public void run() {
		this.adapter.activity.setRefreshing(false, 2);
	}
}
