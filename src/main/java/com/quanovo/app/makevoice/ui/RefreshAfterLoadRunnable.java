/*
 * Posted 600 ms after a load result to end the activity's refresh indicator.
 */
package com.quanovo.app.makevoice.ui;

class RefreshAfterLoadRunnable implements Runnable {
	final CommentListAdapter owner;

	RefreshAfterLoadRunnable(CommentListAdapter owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.activity.setRefreshing(false, 2);
	}
}
