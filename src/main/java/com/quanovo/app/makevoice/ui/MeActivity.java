package com.quanovo.app.makevoice.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quanovo.app.makevoice.Application;
import com.quanovo.app.makevoice.R;
import com.quanovo.app.makevoice.auth.AccountPreferences;
import com.quanovo.app.makevoice.display.DefaultImages;
import com.quanovo.app.makevoice.display.ImageLoader;
import com.quanovo.app.makevoice.display.TimeFormatter;
import com.quanovo.app.makevoice.settings.SettingsStore;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Me tab: the signed-in account from AccountPreferences and the display settings kept in
 * SettingsStore. Every switch writes its setting at once, except time order, which asks first.
 */
public class MeActivity extends BaseAccountActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener {

	private LinearLayout bottomButtonsLayout;
	private ImageButton textButton;
	private ImageButton voiceButton;
	private ImageButton meButton;

	private AvatarImageView avatarView;
	private TextView screenNameView;
	private TextView descriptionView;
	private TextView locationView;
	private TextView followersView;
	private TextView followingView;
	private TextView createdDateView;
	private TextView profileView;

	/**
	 * Refresh the screen: the account details and the bottom bar, which gets the dotted
	 * background when a newer version is known. As on the other tabs, nothing puts the plain
	 * background back.
	 * @param selectTab
	 * 		Whether to mark the Me button as the selected tab too
	 */
	void refreshScreen(boolean selectTab) {
		if (selectTab) {
			textButton.setSelected(false);
			voiceButton.setSelected(false);
			meButton.setSelected(true);
		}

		if (SettingsStore.isUpdateAvailable()) {
			bottomButtonsLayout.setBackgroundResource(R.drawable.bottom_button_bg_dot);
		}

		screenNameView.setText(AccountPreferences.getScreenName());
		descriptionView.setText(AccountPreferences.getDescription());
		locationView.setText(AccountPreferences.getLocation());
		followersView.setText(getString(R.string.me_followers, AccountPreferences.getFollowers()));
		followingView.setText(getString(R.string.me_following, AccountPreferences.getFollowing()));
		createdDateView.setText(getString(R.string.me_created_date,
				formatDate(AccountPreferences.getCreatedDate())));
		profileView.setText(AccountPreferences.getProfile());

		// A tap on the avatar opens the profile; an empty profile turns taps off.
		avatarView.setLink(AccountPreferences.getProfile(), AccountPreferences.getScreenName());
		// The tag holds the url last loaded, so a refresh with the same avatar loads nothing.
		String url = AccountPreferences.getAvatarUrl();
		if (!url.equals(avatarView.getTag())) {
			avatarView.setTag(url);
			if (url.isEmpty()) {
				avatarView.setImageBitmap(DefaultImages.defaultAvatar);
			} else {
				// Same size as the avatar UserInfoCallback preloads, so it comes from the cache.
				ImageLoader.display(url, 1, 160, 160, DefaultImages.defaultAvatar, avatarView);
			}
		}
	}

	/**
	 * The service's created_at as a plain date; a string that does not parse is shown as is.
	 */
	private static String formatDate(String createdAt) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(
					new SimpleDateFormat(TimeFormatter.sourceDatePattern, Locale.ENGLISH).parse(createdAt));
		} catch (ParseException e) {
			return createdAt;
		}
	}

	// BaseAccountActivity

	@Override
	public void onAccountInfoUpdated() {
		super.onAccountInfoUpdated();

		runOnUiThread(new RefreshMeTask(this));
	}

	// Activity

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me_layout);

		bottomButtonsLayout = (LinearLayout) findViewById(R.id.bottom_buttons_layout);
		textButton = (ImageButton) findViewById(R.id.bottom_button_text);
		voiceButton = (ImageButton) findViewById(R.id.bottom_button_voice);
		meButton = (ImageButton) findViewById(R.id.bottom_button_me);

		avatarView = (AvatarImageView) findViewById(R.id.me_avatar);
		screenNameView = (TextView) findViewById(R.id.me_screen_name);
		descriptionView = (TextView) findViewById(R.id.me_description);
		locationView = (TextView) findViewById(R.id.me_location);
		followersView = (TextView) findViewById(R.id.me_followers);
		followingView = (TextView) findViewById(R.id.me_following);
		createdDateView = (TextView) findViewById(R.id.me_created_date);
		profileView = (TextView) findViewById(R.id.me_profile);

		// The stored values are applied before the listeners are set, so they are not taken as
		// the user's changes.
		CompoundButton timeOrderSwitch = (CompoundButton) findViewById(R.id.me_time_order_switch);
		CompoundButton autoLoadSwitch = (CompoundButton) findViewById(R.id.me_auto_load_switch);
		CompoundButton loadImageSwitch = (CompoundButton) findViewById(R.id.me_load_image_switch);
		CompoundButton loadGifSwitch = (CompoundButton) findViewById(R.id.me_load_gif_switch);
		timeOrderSwitch.setChecked(SettingsStore.isTimeOrder());
		autoLoadSwitch.setChecked(SettingsStore.isAutoLoad());
		loadImageSwitch.setChecked(SettingsStore.isLoadImage());
		loadGifSwitch.setChecked(SettingsStore.isLoadGifOverCellular());
		timeOrderSwitch.setOnCheckedChangeListener(this);
		autoLoadSwitch.setOnCheckedChangeListener(this);
		loadImageSwitch.setOnCheckedChangeListener(this);
		loadGifSwitch.setOnCheckedChangeListener(this);

		// The choices are the group's children in quality order: 0 large, 1 large on Wi-Fi,
		// 2 small.
		RadioGroup qualityGroup = (RadioGroup) findViewById(R.id.me_image_quality_group);
		((RadioButton) qualityGroup.getChildAt(SettingsStore.getImageQuality())).setChecked(true);
		qualityGroup.setOnCheckedChangeListener(this);

		findViewById(R.id.me_about).setOnClickListener(this);
		findViewById(R.id.me_account).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		refreshScreen(true);
	}

	public void onBottomButtonTextClicked(View v) {
		meButton.setSelected(false);
		v.setSelected(true);
		Intent intent = new Intent(this, DefaultDisplayActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}

	public void onBottomButtonVoiceClicked(View v) {
		meButton.setSelected(false);
		v.setSelected(true);
		Intent intent = new Intent(this, ListenToContentActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}

	/**
	 * Already on the Me tab, so there is nothing to do.
	 */
	public void onBottomButtonMeClicked(View v) {
	}

	public void onBottomButtonPostClicked(View v) {
		startActivity(new Intent(this, DefaultPostActivity.class));
	}

	// OnClickListener

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.me_about:
			startActivity(new Intent(this, AboutActivity.class));
			break;
		case R.id.me_account:
			Application.startSinaWeiboAuth(this);
			break;
		default:
			break;
		}
	}

	// CompoundButton.OnCheckedChangeListener

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		// ToggleRevertListener tags the button before putting it back: that change is not the
		// user's, so it is dropped once.
		if (button.getTag() != null) {
			button.setTag(null);
			return;
		}
		switch (button.getId()) {
		case R.id.me_time_order_switch:
			// Not cancelable, so the dialog ends only through one of its buttons and the switch
			// always matches the stored setting afterwards.
			new AlertDialog.Builder(this)
				.setMessage(getString(R.string.me_time_order_confirm))
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, new ConfirmSettingListener(this, isChecked))
				.setNegativeButton(android.R.string.cancel, new ToggleRevertListener(this, button, isChecked))
				.create()
				.show();
			break;
		case R.id.me_auto_load_switch:
			SettingsStore.setAutoLoad(isChecked);
			break;
		case R.id.me_load_image_switch:
			SettingsStore.setLoadImage(isChecked);
			break;
		case R.id.me_load_gif_switch:
			SettingsStore.setLoadGifOverCellular(isChecked);
			break;
		default:
			break;
		}
	}

	// RadioGroup.OnCheckedChangeListener

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		SettingsStore.setImageQuality(group.indexOfChild(group.findViewById(checkedId)));
	}
}
