package com.quanovo.app.makevoice.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.widget.Toast;

import com.quanovo.app.makevoice.R;

/**
 * Watch the text length and alert when it reaches the limit
 */
class PostTextWatcher implements TextWatcher {
	
	/**
	 * Create a text watcher
	 * @param parent
	 * 		Parent activity
	 */
	PostTextWatcher(DefaultPostActivity parent) {
		activity = parent;
	}
	
	/**
	 * Not used
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int before, int count) {
		// do nothing
	}
	
	/**
	 * Not used
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// do nothing
	}

	/**
	 * Show a toast when the text reaches or exceeds the maximum length
	 * @param s
	 * 		Changed text
	 */
	@Override
	public void afterTextChanged(Editable s) {
		// The previous toast is cancelled first, so only one length warning shows while typing.
		if(activity.toast != null)
			activity.toast.cancel();
		
		// Exactly maxLength shows the "reached" message, anything longer the "out of limit" one,
		// anything shorter nothing. With maxLength 140: 140 chars warns "reached", 141 warns "out
		// of limit".
		if(s.length() >= activity.maxLength) {
			if(s.length() == activity.maxLength)
				activity.toast = Toast.makeText(activity, R.string.post_item_reach_max_length, Toast.LENGTH_SHORT);
			else
				activity.toast = Toast.makeText(activity, R.string.post_item_char_out_of_limit, Toast.LENGTH_SHORT);
			// Centered on screen and moved 100 px up.
			activity.toast.setGravity(Gravity.CENTER, 0, -100);
			activity.toast.show();
		}
	}
	
	/**
	 * Parent activity
	 */
	final DefaultPostActivity activity;
}
