package com.quanovo.app.makevoice.ui;

import android.content.DialogInterface;

/**
 * Listener that listens to the dismiss button clicks
 * of a dialog.
 */
class DismissDialogListener implements DialogInterface.OnClickListener {

	/**
	 * Create the listener.
	 * @param parent
	 * 		Parent activity
	 */
	DismissDialogListener(ListenToContentActivity parent) {
		activity = parent;
	}
	
	/**
	 * Dismiss opened dialog
	 * @param dialog
	 * 		The dialog to dismiss
	 * @param which
	 * 		The index of clicked button
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Closes the dialog whichever button index was clicked; nothing else changes.
		dialog.dismiss();
	}

	/**
	 * Parent activity
	 */
	final ListenToContentActivity activity;
}
