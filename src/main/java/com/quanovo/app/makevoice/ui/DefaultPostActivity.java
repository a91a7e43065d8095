/*
 * Lets the user write and send a post, and keeps the unsent draft and its send state in the
 * activity's private preferences. onCreate wires up the editor, its watcher and the account
 * listener. onStart restores the draft and locks the editor while a send is in progress. Sending
 * or going back saves the draft, and a logout reported through the listener clears it. Every read
 * and write of the draft and postState is synchronized on the editor.
 */
package com.quanovo.app.makevoice.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quanovo.app.makevoice.Application;
import com.quanovo.app.makevoice.R;
import com.quanovo.app.makevoice.auth.AccountListener;
import com.quanovo.app.makevoice.auth.AccountPreferences;
import com.quanovo.app.makevoice.auth.AuthHelper;
import com.quanovo.app.makevoice.datasource.DataSourceManager;
import com.quanovo.app.makevoice.display.TextDecorator;
import com.quanovo.app.makevoice.settings.SettingsStore;

/**
 * The default activity layout which is used for sending a content.
 *
 */

public class DefaultPostActivity extends Activity implements AccountListener{
	/**
	 * Maximum text length, read from settings in onCreate.
	 */
	int maxLength;
    Toast toast;
    /**
     * Send state of the current draft; it starts as IDLE and is replaced by the stored value in
     * onStart.
     */
    PostState postState = PostState.IDLE;
    /**
     * Post editor and also the lock for the draft and postState, so it must be assigned in
     * onCreate before onStart or any save runs.
     */
    EditText textEditor;
    /** The latest post screen: it stays an account listener after closing, so a logout clears its draft. */
    private static DefaultPostActivity draftKeeper;
    
    private void configureActionBar() {
        final ActionBar actionBar = getActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle("Post Activity");
    }
    
    /**
     * Shows a one-off notification with the given text, then posts a task that receives the same
     * id so it can cancel the notification after notificationDisplayTime milliseconds.
     */
    final void showNotification(String text, int notificationDisplayTime) {
        String contentTitle = getString(R.string.app_name);

        int notificationId = 0;

        // The request code here is still 0, because the id is replaced by the time-based one only
        // afterwards; the empty intent gives the notification a content intent.
        PendingIntent contentIntent = PendingIntent.getActivity(this, notificationId, new Intent(), PendingIntent.FLAG_IMMUTABLE);

        android.support.v4.app.NotificationCompat.Builder notificationBuilder = new android.support.v4.app.NotificationCompat.Builder(this)
								    .setSmallIcon(R.drawable.ic_launcher)
								    .setContentTitle(contentTitle)
								    .setContentText(text)
								    .setTicker(text)
                                    .setContentIntent(contentIntent)
								    .setAutoCancel(true);
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Truncating the current time to an int gives each call a different id, so repeated
        // notifications do not replace each other; the cast may produce a negative id.
        notificationId = (int) System.currentTimeMillis();
        nm.notify(notificationId, notificationBuilder.getNotification());
        
        // The Handler binds to the calling thread's looper, so this must run on a thread that has
        // one, such as the main thread.
        new Handler().postDelayed(new CancelPostNotificationTask(this, nm, notificationId), notificationDisplayTime);
    }
    
    /**
     * Stores the editor text and the state's numeric value under two keys; commit writes
     * synchronously before it returns.
     */
    final void saveState() {
        synchronized(textEditor) {
    		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
    		SharedPreferences.Editor editor = preferences.edit();
            editor.putString("key_text_content", textEditor.getText().toString());
            editor.putInt("key_post_state", postState.getValue());
            editor.commit();
        }
    }
    
    private void restoreState() {
        synchronized(textEditor) {
			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
	        textEditor.setText(preferences.getString("key_text_content", ""));
	        // Values equal the constants' positions, so the saved value picks the constant.
	        postState = PostState.values()[preferences.getInt("key_post_state", PostState.IDLE.getValue())];
        }
    }
    
    /**
     * Resets only the stored draft to empty text and IDLE; the editor and the postState field are
     * untouched until the next onStart reloads them.
     */
    final void clearState() {
        synchronized(textEditor) {
    		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
    		SharedPreferences.Editor editor = preferences.edit();
            editor.putString("key_text_content", "");
            editor.putInt("key_post_state", PostState.IDLE.getValue());
            editor.commit();
        }
    }
    
    @Override
    public void onBackPressed() {
        // Keeps the draft for the next visit unless it has already been sent; the lock taken again
        // inside saveState is re-entrant on the same thread.
        synchronized(textEditor) {
    		if(postState != PostState.SENT) {
    			saveState();
    		}
        }
    	super.onBackPressed();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_layout);
	    getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
	    getActionBar().setCustomView(R.layout.activity_action_bar_layout);
	    
	    TextView actionBarTitle = (TextView) findViewById(R.id.activity_title);
	    actionBarTitle.setText(getString(R.string.activity_post_title));
        
        maxLength = SettingsStore.getMaxTextLength();
        
        textEditor = (EditText) findViewById(R.id.post_text_editor);
        textEditor.setLineSpacing(TextDecorator.defaultEmojiSize, 1.0f);
        textEditor.addTextChangedListener(new PostTextWatcher(this));
        // Removes the previous screen before registering this one, so only the newest screen
        // receives account events.
        AccountPreferences.removeListener(draftKeeper);
        AccountPreferences.addListener(draftKeeper = this);
        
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
            // Empty text is ignored and the screen stays open.
            if (textEditor.getText().toString().isEmpty()) {
            	return true;
            }
            
      		// A second tap while a send is pending just closes the screen.
      		if(postState == PostState.SENDING) {
    			finish();
    			return true;
    		}
      		
    		synchronized(textEditor) {
    			// Marks the draft as sending and locks the editor before the request starts.
    			postState = PostState.SENDING;
    			textEditor.setEnabled(false);
    		}
    		
       		PostItemCallback postItemCallback = new PostItemCallback(this);
            // Sends the text with two empty strings and the current data source title; the
            // callback receives this activity.
            DataSourceManager
            .getInstance()
            .postContent(
                    textEditor.getText().toString(), 
                    "",
                    "",
                    SettingsStore.getCurrentDataSourceTitle(), 
                    postItemCallback);
   
    		// If the callback has already finished, SENT or FAILED becomes IDLE, so the saved
    		// state is SENDING while the request is pending and IDLE once it has ended.
    		synchronized(textEditor) {
    			if(postState == PostState.SENT || postState == PostState.FAILED)
    				postState = PostState.IDLE;
    			if(postState != PostState.SENT) {
    				saveState();
    			}
    		}
            
            finish();
        }
        
        return true;
    }

    @Override
    public void onAccountInfoUpdated() {}
    
    @Override
    public void onAccountStatusChanged(boolean status) {
    	// A status of false clears the stored draft; true does nothing.
    	if(!status) {
    		clearState();
    	}
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    protected void onStart() {
    	super.onStart();
   	
    	// Reloads the draft on every start; a stored SENDING state keeps the editor disabled and
    	// shows a centred toast raised 200 pixels.
    	synchronized(textEditor) {
    		restoreState();
    		if(postState != PostState.SENDING) {
    			textEditor.setEnabled(true);
    		}
    		else {
		    	textEditor.setEnabled(false);
		        Toast toast = Toast.makeText(this, getString(R.string.post_item_sending), Toast.LENGTH_LONG);
		        toast.setGravity(Gravity.CENTER, 0, -200);
		        toast.show();
    		}
    	}
    	
    	// Places the cursor after the restored text.
    	textEditor.setSelection(textEditor.getText().length());
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    }
}
