/*
 * Lets the user repost an item, optionally as a comment, and shows the original author, avatar and
 * text taken from the launching intent's extras. When the item is itself a repost, the editor is
 * prefilled with its decorated text and the header shows the item it reposts instead. The activity
 * watches its own editor and warns with a toast when the length reaches or passes the configured
 * maximum. The send action hands the text, the comment flag and the current data source to the
 * data source manager, then closes with a slide transition.
 */
package com.quanovo.app.makevoice.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quanovo.app.makevoice.Application;
import com.quanovo.app.makevoice.R;
import com.quanovo.app.makevoice.auth.AuthHelper;
import com.quanovo.app.makevoice.datasource.DataSourceManager;
import com.quanovo.app.makevoice.display.DefaultImages;
import com.quanovo.app.makevoice.display.ImageLoader;
import com.quanovo.app.makevoice.display.TextDecorator;
import com.quanovo.app.makevoice.settings.SettingsStore;

/**
 * The default activity layout which is used for reposting a content.
 *
 */

public class DefaultRepostActivity extends Activity implements TextWatcher {

    /**
     * Font sizes are the resource value plus one, and the link icon heights currently equal them.
     * They are read once, at class load, so the application resources must already be available.
     */
    private final static int contentTextSize = Application.getAppResources()
            .getInteger(R.integer.content_text_font_size) + 1;
    private final static int contentLinkIconHeight = Application.getAppResources()
            .getInteger(R.integer.content_text_font_size) + 1;
    /**
     * Link icon widths are used as read, without the extra one.
     */
    private final static int contentLinkIconWidth = Application.getAppResources()
            .getInteger(R.integer.content_link_icon_length);
    private final static int commentTextSize = Application.getAppResources()
            .getInteger(R.integer.comment_text_font_size) + 1;
    private final static int commentLinkIconHeight = Application.getAppResources()
            .getInteger(R.integer.comment_text_font_size) + 1;
    private final static int commentLinkIconWidth = Application.getAppResources()
            .getInteger(R.integer.comment_link_icon_length);

    /**
     * Id of the item being reposted; it is read from the extras in every case, even when the
     * header shows an older item.
     */
    private long originalItemId;
    private CheckBox addCommentCheckBox;
    EditText editor;
    /**
     * The last length warning shown, kept so the next text change can cancel it.
     */
    private Toast toast;
    /**
     * Configured length limit that afterTextChanged compares the editor length against.
     */
    private int maxLength;

    private void configureActionBar() {
        final ActionBar actionBar = getActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
    }
    
    /**
     * Same notification as posting, but the delayed task is CancelRepostNotificationTask, which
     * receives the same id.
     */
    final void showNotification(String text, int notificationDisplayTime) {
        String contentTitle = getString(R.string.app_name);

        int notificationId = 0;

        PendingIntent contentIntent = PendingIntent.getActivity(this, notificationId, new Intent(), PendingIntent.FLAG_IMMUTABLE);

        android.support.v4.app.NotificationCompat.Builder notificationBuilder = new android.support.v4.app.NotificationCompat.Builder(this)
								    .setSmallIcon(R.drawable.ic_launcher)
								    .setContentTitle(contentTitle)
								    .setContentText(text)
								    .setTicker(text)
								    .setContentIntent(contentIntent)
								    .setAutoCancel(true);
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Uses the same time-based id as the posting screen, so each call gets its own
        // notification.
        notificationId = (int) System.currentTimeMillis();
        nm.notify(notificationId, notificationBuilder.getNotification());
        
        // Must run on a thread with a looper, because the Handler binds to the current one.
        new Handler().postDelayed(new CancelRepostNotificationTask(this, nm, notificationId), notificationDisplayTime);
    }

	@Override
	public void afterTextChanged(Editable s) {
        // Cancels the previous warning so that toasts do not queue up while the user types.
        if (toast != null) {
            toast.cancel();
        }

        // With a limit of 140, length 140 shows the reached-maximum message, 141 or more shows the
        // over-limit message, and shorter text shows nothing.
        if (s.length() >= maxLength) {
            if (s.length() == maxLength) {
                toast = Toast.makeText(this, R.string.post_item_reach_max_length,
                        Toast.LENGTH_SHORT);
            } else {
                toast = Toast.makeText(this, R.string.post_item_char_out_of_limit,
                        Toast.LENGTH_SHORT);
            }

            // Centred and raised 120 pixels, so the warning does not sit over the keyboard area.
            toast.setGravity(Gravity.CENTER, 0, -120);
            toast.show();
        }
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {}
    
	@Override
    public void onBackPressed() {
        super.onBackPressed();
		// Finishes explicitly and plays the exit transition that mirrors the entry transition set
		// in onCreate.
		finish();
		overridePendingTransition(R.anim.activity_trans_hold_in, R.anim.activity_trans_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default_repost_layout);

		// Entry transition; the matching exit transition is applied on back and after sending.
		overridePendingTransition(R.anim.activity_trans_in, R.anim.activity_trans_hold_out);
		
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
	    getActionBar().setCustomView(R.layout.activity_action_bar_layout);
	    
	    TextView actionBarTitle = (TextView) findViewById(R.id.activity_title);
	    actionBarTitle.setText(getString(R.string.activity_repost_title));
	    
        maxLength = SettingsStore.getMaxTextLength();
        
        addCommentCheckBox = (CheckBox) findViewById(R.id.repost_add_comment_checkbox);
        editor = (EditText) findViewById(R.id.repost_editor);
        editor.addTextChangedListener(this);

        ImageView originalPostAvatar = (ImageView) findViewById(R.id.repost_original_post_avatar);
        TextView originalPostAuthor = (TextView) findViewById(R.id.repost_original_post_title);
        TextView originalPostItem = (TextView) findViewById(R.id.repost_original_post);

        // The extras must be present and carry the id, avatar link, author and text of the item
        // being reposted.
        Bundle bundle = getIntent().getExtras();
        originalItemId = bundle.getLong("ori_item_id_for_repost");
        String originalAvatarLink = bundle.getString("ori_avatar_url");
        String originalAuthor = bundle.getString("ori_item_tile");
        String originalItemText = bundle.getString("ori_item");

        // For a repost of another item, the editor starts with this item's text and the cursor at
        // the start, and the header switches to the item it reposts.
        if (bundle.getBoolean("has_repost_of_original_post")) {
        	// Sizes are multiplied by the scaled density so the spans match sp-sized text; for
        	// example, a size of 15 at density 2.0 becomes 30 pixels.
        	SpannableStringBuilder contentTextBuilder = TextDecorator.decorate(
                    originalItemText, 
                    (int)(contentTextSize * TextDecorator.scaledDensity), 
                    (int)(contentLinkIconWidth * TextDecorator.scaledDensity), 
                    (int)(contentLinkIconHeight * TextDecorator.scaledDensity),
                    31);
            editor.setText(contentTextBuilder);
            editor.setSelection(0);

            originalAvatarLink = bundle.getString("ori_of_repost_avatar_url");
            originalAuthor = bundle.getString("ori_of_repost_item_tile");
            originalItemText = bundle.getString("ori_of_repost_item");
        }
        // The header is drawn with the comment sizes, while the prefilled editor uses the content
        // sizes.
        ImageLoader.display(originalAvatarLink, 1, DefaultImages.avatarWidth, DefaultImages.avatarHeight, DefaultImages.defaultAvatar, originalPostAvatar);
        originalPostAuthor.setText(originalAuthor);
        SpannableStringBuilder originalPostContentTextBuilder = TextDecorator.decorate(
                originalItemText, 
                (int)(commentTextSize * TextDecorator.scaledDensity), 
                (int)(commentLinkIconWidth * TextDecorator.scaledDensity), 
                (int)(commentLinkIconHeight * TextDecorator.scaledDensity), 
                31);
        originalPostItem.setText(originalPostContentTextBuilder);
        
        // Without authorization, the authorization flow is started over this screen.
        if (!AuthHelper.isAuthorized())
        	Application.startSinaWeiboAuth(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.post_menu, menu);

        configureActionBar();

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	int id = item.getItemId();
        if (id == R.id.action_send) {
        	
       		// Sends the editor text, which may be empty, and the comment flag, then closes without
       		// waiting for the callback.
       		RepostItemCallback repostItemCallback = new RepostItemCallback(this);
            DataSourceManager
            .getInstance()
            .repost(
                    originalItemId,
                    editor.getText().toString(),
                    addCommentCheckBox.isChecked(),
                    SettingsStore.getCurrentDataSourceTitle(), 
                    repostItemCallback);
            
            finish();
    		overridePendingTransition(R.anim.activity_trans_hold_in, R.anim.activity_trans_out);
        }

        return true;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}
}
