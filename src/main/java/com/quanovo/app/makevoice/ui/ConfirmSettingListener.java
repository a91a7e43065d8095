package com.quanovo.app.makevoice.ui;

import android.content.DialogInterface;

import com.quanovo.app.makevoice.settings.SettingsStore;

/**
 * Listener that listens to the confirm button clicks
 * of a dialog.
 */
class ConfirmSettingListener implements DialogInterface.OnClickListener {

	/**
	 * Create the listener.
	 * @param parent
	 * 		Parent activity
	 * @param toBeSet
	 * 		The time order setting to store
	 */
	ConfirmSettingListener(MeActivity parent, boolean toBeSet) {
		activity = parent;
		enabled = toBeSet;
	}
	
	/**
	 * Store the time order setting and dismiss the dialog
	 * @param dialog
	 * 		The dialog to dismiss
	 * @param which
	 * 		The index of clicked button
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Stores the value fixed at construction, whichever button was clicked, and only then
		// dismisses.
		SettingsStore.setTimeOrder(enabled);
		
		dialog.dismiss();
	}

	/**
	 * Parent activity
	 */
	final MeActivity activity;
	
	/**
	 * Whether to set the switch
	 */
	private final boolean enabled;
}
