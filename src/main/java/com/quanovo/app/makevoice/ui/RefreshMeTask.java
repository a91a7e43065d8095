package com.quanovo.app.makevoice.ui;

/**
 * Refresh task for the parent activity
 */
class RefreshMeTask implements Runnable {

	/**
	 * Create refresh task
	 * @param parent
	 * 		Parent activity
	 */
	RefreshMeTask(MeActivity parent) {
		activity = parent;
	}
	
	/**
	 * Run the refresh of the parent activity
	 */
	@Override
	public void run() {
		// Each run calls refreshScreen with false.
		activity.refreshScreen(false);
	}
	
	/**
	 * Parent activity
	 */
	final MeActivity activity;
}
