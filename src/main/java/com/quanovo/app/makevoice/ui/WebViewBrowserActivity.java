package com.quanovo.app.makevoice.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.quanovo.app.makevoice.R;
import com.quanovo.app.makevoice.datasource.sinaweibo.Constants;
import com.quanovo.app.makevoice.datasource.sinaweibo.SinaWeiboAccessTokenKeeper;

/**
 * Shows one page in a full-screen WebView. A non-empty "url_to_load" extra is loaded directly.
 * Otherwise the screen name is passed to the profile request, and WeiboProfileListener loads the
 * page or shows a toast.
 */
public class WebViewBrowserActivity extends Activity {

	// title view
	TextView titleView;
	
	// web view
	WebView webView;
	// request screen name
	String screenName;
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
        // The reverse of the enter transition set in onCreate, so leaving animates the opposite
        // way.
        overridePendingTransition(R.anim.activity_trans_hold_in, R.anim.activity_trans_out);
	}

	/**
	 * @see android.app.Activity#onCreate(Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView, or the call throws.
		requestWindowFeature(Window.FEATURE_PROGRESS);
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
	    getActionBar().setCustomView(R.layout.activity_action_bar_layout);
	    // The title view lives in the action bar's custom layout, so it can only be found after
	    // setCustomView.
	    titleView = (TextView)findViewById(R.id.activity_title);
	    titleView.setText(R.string.string_loading);
	    
	    // generate web view
		webView = new WebView(this);
		setContentView(webView);
        overridePendingTransition(R.anim.activity_trans_in, R.anim.activity_trans_hold_out);

		// set web settings
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView.getSettings().setBuiltInZoomControls(true);
		
		// set clients for web view
		webView.setWebViewClient(new WebViewErrorClient(this, this));
		webView.setWebChromeClient(new ProgressChromeClient(this));
		
		// show progress bar
		setProgressBarVisibility(true);

		// load url from intent
		Bundle extra = getIntent().getExtras();
		String url = extra.getString("url_to_load");
		screenName = extra.getString("request_screen_name");
		// A null or empty url falls through to the screen-name path. The title keeps the loading
		// text until a listener callback replaces it.
		if(url != null && !url.isEmpty()) {
			titleView.setText(screenName);
			webView.loadUrl(url);
		} else {
			// get access token
			com.sina.weibo.sdk.b.b accessToken = SinaWeiboAccessTokenKeeper.readAccessToken(this);
			if(accessToken.a()) {
				com.sina.weibo.sdk.d.d profileAPI = new com.sina.weibo.sdk.d.d(this, Constants.APP_KEY, accessToken);
				profileAPI.a(screenName, profileListener);
			} else {
				Toast.makeText(this, getString(R.string.refresh_error_not_authenticated_or_expired), 
						Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * @see android.app.Activity#onKeyDown(int, KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through the page history first. Only with no history left does the activity
		// handle the key.
		if((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * @see android.app.Activity#onPause()
	 */
	@Override
	public void onPause() {
		super.onPause();
		webView.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		webView.onResume();
	}
	
	/**
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// Replacing the page when the activity is finishing keeps the old page from running after
		// it; a stop that may be followed by a restart keeps the page, which onPause has paused.
		if (isFinishing())
			webView.loadUrl("about:blank");
	}
	
	/**
	 * Weibo profile listener
	 */
	private com.sina.weibo.sdk.net.RequestListener profileListener = new WeiboProfileListener(this);
}
