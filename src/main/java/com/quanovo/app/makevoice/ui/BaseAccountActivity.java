package com.quanovo.app.makevoice.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.quanovo.app.makevoice.Application;
import com.quanovo.app.makevoice.R;
import com.quanovo.app.makevoice.auth.AccountListener;
import com.quanovo.app.makevoice.auth.AccountPreferences;

/**
 * Activity that may be affected by account state changes.
 */
public class BaseAccountActivity extends Activity implements AccountListener {

	/**
	 * Create the activity.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// initiate title view
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
	    getActionBar().setCustomView(R.layout.activity_action_bar_layout);
	    mTitleView = (TextView)findViewById(R.id.activity_title);
		// The title starts as the stored screen name. onAccountInfoUpdated and onResume refresh it
		// later.
		mTitleView.setText(AccountPreferences.getScreenName());
		
		// add self to listeners
		AccountPreferences.addListener(this);
	}
	
	/**
	 * Destroy the activity
	 */
	@Override
	protected void onDestroy() {
		// Must stay paired with addListener in onCreate, so a destroyed activity gets no more
		// account callbacks.
		super.onDestroy();
		
		// remove self from listeners
		AccountPreferences.removeListener(this);
	}
	
	/**
	 * Called when the account status has changed
	 * @param loggedIn
	 * 		Whether the user is logged in
	 */
	@Override
	public void onAccountStatusChanged(boolean loggedIn) {
		// do nothing
	}
	
	@Override
	public void onAccountInfoUpdated() {
		// When logged out, the title falls back to the app name instead of a screen name.
		if(AccountPreferences.isLoggedIn())
			mTitleView.setText(AccountPreferences.getScreenName());
		else
			mTitleView.setText(Application.getAppResources().getString(R.string.app_name));
	}

	/**
	 * Activity is getting visible
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		// Always sets the screen name, even when logged out, unlike onAccountInfoUpdated.
		mTitleView.setText(AccountPreferences.getScreenName());
	}
	
	/**
	 * Saved title view
	 */
	protected TextView mTitleView;
}
