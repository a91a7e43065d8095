package com.quanovo.app.makevoice.ui;

import android.content.DialogInterface;
import android.widget.CompoundButton;

/**
 * Listener that reverts a toggle button when the dialog
 * button is clicked.
 */
class ToggleRevertListener implements DialogInterface.OnClickListener {

	/**
	 * Create the listener.
	 * @param parent
	 * 		Parent activity
	 */
	ToggleRevertListener(MeActivity parent, CompoundButton b, boolean state) {
		activity = parent;
		button = b;
		checkedToUndo = state;
	}
	
	/**
	 * Revert the button state and dismiss the dialog
	 * @param dialog
	 * 		The dialog to dismiss
	 * @param which
	 * 		The index of clicked button
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// mark the button so the change is not handled as a user action
		button.setTag(new Object());
		// The tag has to be set before this call, because setChecked notifies the change listener
		// at once. The button ends up as the inverse of the state passed in, e.g. passing true
		// leaves it unchecked.
		button.setChecked(!checkedToUndo);
		
		dialog.dismiss();
	}

	/**
	 * Parent activity
	 */
	final MeActivity activity;
	
	/**
	 * Button to toggle
	 */
	private final CompoundButton button;
	
	/**
	 * The checked state to undo
	 */
	private final boolean checkedToUndo;
}
