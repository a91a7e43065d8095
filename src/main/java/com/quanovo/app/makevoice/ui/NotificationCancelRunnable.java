/*
 * A Runnable that cancels one system notification by its id when run, so the notification's
 * removal can be posted to happen later.
 */
package com.quanovo.app.makevoice.ui;

import android.app.NotificationManager;

class NotificationCancelRunnable implements Runnable {
	final DefaultCommentActivity activity;

	private final NotificationManager notificationManager;
	private final int notificationId;

	NotificationCancelRunnable(DefaultCommentActivity activity,
			NotificationManager notificationManager, int notificationId) {
		this.activity = activity;
		this.notificationManager = notificationManager;
		this.notificationId = notificationId;
	}

	@Override
	public void run() {
		this.notificationManager.cancel(this.notificationId);
	}
}
