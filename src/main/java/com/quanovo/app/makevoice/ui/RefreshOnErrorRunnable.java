/*
 * Posted 600 ms after a failed load to end the activity's refresh indicator.
 */
package com.quanovo.app.makevoice.ui;

class RefreshOnErrorRunnable implements Runnable {
	final CommentListAdapter owner;

	RefreshOnErrorRunnable(CommentListAdapter owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.activity.setRefreshing(false, 2);
	}
}
