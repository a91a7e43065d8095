/*
 * Main feed screen. DefaultDisplayAdapter fills the list and reacts to player state, while swipe
 * refresh and a scroll listener drive loading. onCreate registers this activity with
 * AccountPreferences and SettingsStore, the adapter with VoiceEngineManager and the image loader
 * with SettingsStore, and onDestroy removes all four. onCreate also starts the push service. Each
 * resume reselects the text tab, refreshes the title and, when the push receiver has set the flag,
 * opens PushMessageActivity.
 */
package com.quanovo.app.makevoice.ui;

import android.app.ActionBar;
import android.app.ListActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.quanovo.app.makevoice.Application;
import com.quanovo.app.makevoice.R;
import com.quanovo.app.makevoice.auth.AccountListener;
import com.quanovo.app.makevoice.auth.AccountPreferences;
import com.quanovo.app.makevoice.auth.AuthHelper;
import com.quanovo.app.makevoice.display.ImageLoader;
import com.quanovo.app.makevoice.network.NetworkMonitor;
import com.quanovo.app.makevoice.pushmessage.PushConfig;
import com.quanovo.app.makevoice.settings.SettingChangeListener;
import com.quanovo.app.makevoice.settings.SettingsStore;
import com.quanovo.app.makevoice.voiceengine.VoiceEngineManager;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

public class DefaultDisplayActivity extends ListActivity implements AccountListener,
		SettingChangeListener {
	DefaultDisplayAdapter adapter;
	
	protected boolean resumed = false;

	private LinearLayout bottomButtonsLayout;
	private ImageButton textButton;
	private ImageButton voiceButton;
	private ImageButton meButton;
	
	private TextView titleView;
	private SwipyRefreshLayout refreshLayout;

	ImageLoader imageLoader;
	
	/**
	 * Taken from the stored setting when the activity is built. Afterwards only setting 2 changes
	 * it.
	 */
	boolean autoLoadEnabled = SettingsStore.isAutoLoad();
	
	boolean pendingRefresh = false;
	
	AbsListView.OnScrollListener scrollListener = new DisplayScrollListener(this);
	
	private SwipyRefreshLayoutDirection toRefreshDirection(int direction) {
		switch (direction) {
		case 0:
			return SwipyRefreshLayoutDirection.TOP;
		case 1:
			return SwipyRefreshLayoutDirection.BOTTOM;
		default:
			return SwipyRefreshLayoutDirection.BOTH;
		}
	}
	
	/**
	 * Runs on every resume, so the text tab is selected again after returning from the Me or Voice
	 * screen.
	 */
	public void updateBottomButtons()
	{
		textButton.setSelected(true);
		voiceButton.setSelected(false);
		meButton.setSelected(false);
	}

	@Override
	public void onSettingChanged(int id, int value) {
		switch (id) {
		case 1:
			// Setting 1: value 1 means reversed order. The list is cleared and reloaded only when
			// the order actually changes, so a repeat of the same value does nothing.
			boolean reverse = (1 == value);
			if (reverse != adapter.reversed) {
				adapter.reversed = reverse;
				adapter.clearItems();
				adapter.refresh(true);
			}
			break;
		case 3:
			// Setting 3 only updates the adapter flag and does not start a reload here.
			adapter.showImages = (value == 1);
			break;
		case 2:
			autoLoadEnabled = (value == 1);
			break;
		default:
			break;
		}
	}
	
	public void setRefreshing(boolean refresh, int direction) {
		if (refreshLayout.isRefreshing() != refresh) {
			refreshLayout.setDirection(toRefreshDirection(direction));
			refreshLayout.setRefreshing(refresh);
		}
	}

	@Override
	public void onAccountInfoUpdated() {
		titleView.setText(AccountPreferences.getScreenName());
	}

	@Override
	public void onAccountStatusChanged(boolean actived) {
		// Items are cleared on any status change. Only deactivation also resets the title and
		// redraws the now-empty list.
		adapter.clearItems();
		if (!actived) {
			titleView.setText(Application.getAppResources().getString(R.string.app_name));
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back sends the whole task to the background instead of finishing, so this activity and
		// its list stay alive.
		moveTaskToBack(true);
	}
	
	public void onBottomButtonMeClicked(View view)
	{
		textButton.setSelected(false);
		// The Me and Voice buttons select themselves and clear the text tab. updateBottomButtons
		// reverses that on the next resume.
		view.setSelected(true);
    	
    	Intent intent = new Intent(this, MeActivity.class);
    	startActivity(intent);
	}
	
	public void onBottomButtonPostClicked(View view)
	{
    	Intent intent = new Intent(this, DefaultPostActivity.class);
    	startActivity(intent);
	}
	
	public void onBottomButtonTextClicked(View view)
	{
		// While a load is running, a press only shows a toast, so two refreshes never overlap.
		if (adapter.isLoading()) {
			Toast.makeText(this, getString(R.string.refresh_on_going), Toast.LENGTH_SHORT).show();
			return;
		}
		adapter.refresh(true);
	}
	
	public void onBottomButtonVoiceClicked(View view)
	{
		textButton.setSelected(false);
		view.setSelected(true);
    	
    	Intent intent = new Intent(this, ListenToContentActivity.class);
    	startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_default_display_layout);
		
		bottomButtonsLayout = (LinearLayout) findViewById(R.id.bottom_buttons_layout);
		textButton = (ImageButton) findViewById(R.id.bottom_button_text);
		voiceButton = (ImageButton) findViewById(R.id.bottom_button_voice);
		meButton = (ImageButton) findViewById(R.id.bottom_button_me);
		
		// Raises the priority of the thread running onCreate, which is the UI thread.
		Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

		imageLoader = new ImageLoader();
		
		adapter = new DefaultDisplayAdapter(this, imageLoader);
		setListAdapter(adapter);
		
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(R.layout.activity_action_bar_layout);
		
		titleView = (TextView) findViewById(R.id.activity_title);

		ListView lv = getListView();
		
		lv.setCacheColorHint(0);
		lv.setScrollingCacheEnabled(false);
		
		lv.setOnScrollListener(scrollListener);
		
		lv.setDivider(getResources().getDrawable(R.drawable.default_item_listview_divider));

		refreshLayout = (SwipyRefreshLayout) findViewById(R.id.swipyrefreshlayout);
		refreshLayout.setOnRefreshListener(new DisplayRefreshListener(this));
		refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
		
		Resources r = Application.getAppResources();
		final float scale = r.getDisplayMetrics().density;
		int distance = (int) (20 * scale);

		refreshLayout.setDistanceToTriggerSync(distance);

		// Each registration here has a matching removal in onDestroy.
		AccountPreferences.addListener(this);
		
		VoiceEngineManager.registerOnPlayerStateChanged(adapter);
		
		SettingsStore.addListener(this);
		SettingsStore.addListener(imageLoader);
		
		if (!AuthHelper.isAuthorized()) {
			Application.startSinaWeiboAuth(this);
		}
		
		// Login type 0: authenticate with the API key
		PushManager.startWork(Application.getInstance(),
	                0,
	                PushConfig.apiKey);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		AccountPreferences.removeListener(this);
		
		VoiceEngineManager.unregisterOnPlayerStateChanged(adapter);
		
		SettingsStore.removeListener(this);
		SettingsStore.removeListener(imageLoader);
	}

	@Override
	protected void onPause() {
		super.onPause();

		resumed = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		updateBottomButtons();
		
		if (SettingsStore.isUpdateAvailable()) {
			// The dotted background is set here and never reset in this class, so it stays until
			// the activity is recreated.
			bottomButtonsLayout.setBackgroundResource(R.drawable.bottom_button_bg_dot);
		}

		titleView.setText(AccountPreferences.getScreenName());
		
		resumed = true;
		
		// The flag is not cleared here. While it stays true, every resume opens
		// PushMessageActivity again.
		if (SettingsStore.isDisplayPushMessage()) {
			Intent intent = new Intent(this, PushMessageActivity.class);
			startActivity(intent);
		}
		
		// The cellular warning appears only on mobile data without Wi-Fi, and it repeats on each
		// resume.
		if (NetworkMonitor.isMobile() && !NetworkMonitor.isWifi()) {
            Toast.makeText(this, getString(R.string.string_warning_using_cellular_network), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
