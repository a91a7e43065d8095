/*
 * Comment screen for one item, whose id and comment count come from the launching intent.
 * CommentListAdapter loads the list, while the scroll and refresh listeners built here handle
 * paging and pull-to-refresh at either end. The send button posts the editor text through
 * DataSourceManager, and CommentPostResultHandler receives the result. The activity listens to
 * SettingsStore for the auto-load setting from onCreate to onDestroy, and resumed tracks whether
 * it is in the foreground.
 */
package com.quanovo.app.makevoice.ui;

import android.app.ActionBar;
import android.app.ListActivity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.text.Editable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quanovo.app.makevoice.Application;
import com.quanovo.app.makevoice.R;
import com.quanovo.app.makevoice.auth.AuthHelper;
import com.quanovo.app.makevoice.datasource.DataSourceManager;
import com.quanovo.app.makevoice.display.ImageLoader;
import com.quanovo.app.makevoice.settings.SettingChangeListener;
import com.quanovo.app.makevoice.settings.SettingsStore;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

public class DefaultCommentActivity extends ListActivity
		implements View.OnClickListener, SettingChangeListener {
	CommentListAdapter adapter;
	
	/**
	 * Id of the item being commented on. It is used both for loading comments and for posting a
	 * new one.
	 */
	long oriItemId;
	
	EditText commentEditor;
	private Button sendButton;
	private TextView titleView;
	private SwipyRefreshLayout refreshLayout;
	
	protected boolean resumed = false;

	ImageLoader imageLoader;
	
	/**
	 * Starts true whatever the stored setting is. Only a later setting-2 change updates it.
	 */
	boolean autoLoadEnabled = true;
	
	boolean loading = false;
	
	AbsListView.OnScrollListener scrollListener = new CommentScrollListener(this);
	
	void showNotification(String str, int duration) {
		// The notification needs a content intent, so an empty Intent is wrapped. FLAG_IMMUTABLE
		// is required for PendingIntents on newer Android versions.
		PendingIntent contentIntent =  PendingIntent.getActivity(this, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
		NotificationCompat.Builder mBuilder =
		        new NotificationCompat.Builder(this)
		        .setSmallIcon(R.drawable.ic_launcher)
		        .setContentTitle(getString(R.string.app_name))
		        .setContentText(str)
		        .setTicker(str)
		        .setContentIntent(contentIntent)
		        .setAutoCancel(true);
		
		NotificationManager mNotifyMgr = 
		        (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		// The current time cut down to an int gives each call its own id. The delayed cancel
		// therefore removes only this notification.
		int id = (int) System.currentTimeMillis();
		
        mNotifyMgr.notify(id, mBuilder.getNotification());
        
        // Cancel the notification after the given delay
        Handler handler = new Handler();
        handler.postDelayed(new NotificationCancelRunnable(this, mNotifyMgr, id), duration);
	}
	
	@Override
	public void onSettingChanged(int id, int value) {
		switch (id) {
		case 2:
			// Setting 2: value 1 enables auto-loading, and any other value disables it. Other ids
			// are ignored.
			autoLoadEnabled = (value == 1);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Maps 0 to top, 1 to bottom and any other value to both ends.
	 */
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
	
	public void setRefreshing(boolean refresh, int direction) {
		// A call with the current state does nothing. The direction is applied on start and
		// on stop, where 2 (both) lets pulls at either end work again.
		if (refreshLayout.isRefreshing() != refresh) {
			refreshLayout.setDirection(toRefreshDirection(direction));
			refreshLayout.setRefreshing(refresh);
		}
	}
	
	@Override
	public void onBackPressed() {
        super.onBackPressed();

        finish();
        // The exit transition is the reverse of the entry pair set in onCreate.
        overridePendingTransition(R.anim.activity_trans_hold_in, R.anim.activity_trans_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comment_send_button:
			Editable editable = commentEditor.getText();
			// Null or empty text sends nothing. Whitespace-only text is still posted, because only
			// emptiness is checked. The editor is not cleared here.
			if (editable != null && !editable.toString().isEmpty()) {
		        View view = getCurrentFocus();
		        // The keyboard is hidden only when some view holds focus, since its window token
		        // is needed.
		        if (view != null) {  
		            InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		        }
		        
				CommentPostResultHandler callback = new CommentPostResultHandler(this);
				// The comment is posted under the data source title currently stored in
				// SettingsStore.
				DataSourceManager.getInstance().postComment(editable.toString(), oriItemId, true, SettingsStore.getCurrentDataSourceTitle(), callback);
			}
			break;
		default:
			break;
		}
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_default_comment_layout);
        overridePendingTransition(R.anim.activity_trans_in, R.anim.activity_trans_hold_out);

		imageLoader = new ImageLoader();

		Bundle extras = getIntent().getExtras();

		// Bundle getters return 0 for a missing key, so an absent count reads as 0.
		oriItemId = extras.getLong("ori_item_id_for_comment");
		int commentCountHere = extras.getInt("comment_count_here");
		
		adapter = new CommentListAdapter(this, oriItemId, commentCountHere);
		setListAdapter(adapter);

		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(R.layout.activity_action_bar_layout);
		
		titleView = (TextView) findViewById(R.id.activity_title);
		titleView.setText(getString(R.string.activity_comment_title));
		
		commentEditor = (EditText) findViewById(R.id.comment_editor);
		sendButton = (Button) findViewById(R.id.comment_send_button);
		sendButton.setOnClickListener(this);
		
		ListView lv = getListView();
		
		// A transparent cache hint and no scrolling cache keep the list background from flashing
		// while scrolling.
		lv.setCacheColorHint(0);
		lv.setScrollingCacheEnabled(false);
		
		lv.setOnScrollListener(scrollListener);
		
		lv.setDivider(getResources().getDrawable(R.drawable.default_comment_listview_divider));

		refreshLayout = (SwipyRefreshLayout) findViewById(R.id.comment_swipyrefreshlayout);
		refreshLayout.setOnRefreshListener(new RefreshListener(this));
		refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
		
		Resources r = Application.getAppResources();
		final float scale = r.getDisplayMetrics().density;
		// A 20 dp pull distance converted to pixels. For example, density 2.0 gives 40 px.
		int distance = (int) (20 * scale);

		refreshLayout.setDistanceToTriggerSync(distance);
		
		SettingsStore.addListener(this);
		
		// Authorization is started when needed, but the first load below still runs right away.
		if (!AuthHelper.isAuthorized()) {
			Application.startSinaWeiboAuth(this);
		}
		
		adapter.loadComments(true);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removed here to pair with the addListener call in onCreate.
		SettingsStore.removeListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		resumed = false;
	}

	@Override
	protected void onResume() {
		super.onResume();

		resumed = true;
	}
}
