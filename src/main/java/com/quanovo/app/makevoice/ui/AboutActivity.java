/*
 * Shows the About screen with the installed app version. When SettingsStore reports an update, a
 * new-version notice is placed in front of that text. Opening uses one pair of slide animations,
 * and both the close button and back use the reverse pair.
 */
package com.quanovo.app.makevoice.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quanovo.app.makevoice.R;
import com.quanovo.app.makevoice.settings.SettingsStore;

public class AboutActivity extends Activity implements View.OnClickListener {
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // This exit transition is the reverse of the entry pair set in onCreate, so leaving by
        // back matches leaving by the close button.
        overridePendingTransition(R.anim.activity_trans_hold_in, R.anim.activity_trans_out);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.about_close_button:
            finish();
            // It runs after finish() so that the closing transition replaces the default one.
            overridePendingTransition(R.anim.activity_trans_hold_in, R.anim.activity_trans_out);
            break;
        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about_layout);
        overridePendingTransition(R.anim.activity_trans_in, R.anim.activity_trans_hold_out);

        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setCustomView(R.layout.activity_action_bar_layout);

        TextView titleTextView = (TextView) findViewById(R.id.activity_title);
        titleTextView.setText(getString(R.string.me_about));

        TextView descText = (TextView) findViewById(R.id.about_description_textview);
        String verStr = SettingsStore.getAppVersion();
        // The version string fills the format placeholder in the description resource.
        String descStr = String.format(
                getString(R.string.activity_about_description), verStr);

        if (SettingsStore.isUpdateAvailable()) {
            String newVersion = SettingsStore.getNewVersion();
            // The notice is formatted with the new version and placed before the normal
            // description, so it reads first.
            descStr = String.format(
                    getString(R.string.activity_about_new_version_description),
                    newVersion) + descStr;
        }

        descText.setText(descStr);

        findViewById(R.id.about_close_button).setOnClickListener(this);
    }
}
