package com.quanovo.app.makevoice.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quanovo.app.makevoice.R;
import com.quanovo.app.makevoice.settings.SettingsStore;

/**
 * Shows the update notice a push message stored. The Text and Voice tabs open it on resume while
 * SettingsStore.isDisplayPushMessage() is set; closing it clears the flag, so it shows once.
 */
public class PushMessageActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_push_message_layout);

		((TextView) findViewById(R.id.push_message_title)).setText(SettingsStore.getUpdateTitle());
		((TextView) findViewById(R.id.push_message_content)).setText(SettingsStore.getUpdateContent());

		findViewById(R.id.push_message_close_button).setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		// The flag is cleared before finishing, so the tab resumed next does not open it again.
		SettingsStore.setDisplayPushMessage(false);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.push_message_close_button:
			SettingsStore.setDisplayPushMessage(false);
			finish();
			break;
		default:
			break;
		}
	}
}
