package com.quanovo.app.makevoice.ui;

import android.app.NotificationManager;

/**
 * Cancel notification task
 */
class CancelRepostNotificationTask implements Runnable {
	
	/**
	 * Create cancel notification task
	 * @param parent
	 * 		Parent activity
	 * @param notificationManager
	 * 		Notification manager
	 * @param notificationId
	 * 		Notification id to cancel
	 */
	CancelRepostNotificationTask(DefaultRepostActivity parent, 
			NotificationManager notificationManager, int notificationId) {
		// Holds the manager and id fixed at construction, so run can execute later and still
		// remove the right notification.
		activity = parent;
		this.notificationManager = notificationManager;
		this.notificationId = notificationId;
	}
	
	/**
	 * Cancel specified notification
	 */
	@Override
	public void run() {
		// Removes only the one notification with this id; others stay.
		notificationManager.cancel(notificationId);
	}
	
	/**
	 * Parent activity
	 */
	final DefaultRepostActivity activity;

	/**
	 * Notification manager to cancel
	 */
	private final NotificationManager notificationManager;
	
	/**
	 * Notification id to cancel
	 */
	private final int notificationId;
}
