/*
 * Posted after a top refresh so the list jumps to its first row once the new data has been handed
 * over.
 */
package com.quanovo.app.makevoice.ui;

class ScrollToTopRunnable implements Runnable {
	final CommentListAdapter owner;

	ScrollToTopRunnable(CommentListAdapter owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.activity.getListView().setSelection(0);
	}
}
