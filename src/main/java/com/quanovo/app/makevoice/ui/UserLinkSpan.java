package com.quanovo.app.makevoice.ui;

import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.quanovo.app.makevoice.Application;

/**
 * This link spans user name part, and jump to
 * user's weibo home page
 */
class UserLinkSpan extends ClickableSpan {
	
	/**
	 * Create span 
	 * @param content
	 * 		The content that owns the span
	 * @param name
	 * 		The user name
	 */
	UserLinkSpan(FormattedContent content, String name) {
		owner = content;
		screenName = name;
	}
	
	/**
	 * Click the span
	 * @param view
	 * 		The clicked view
	 */
	@Override
	public void onClick(View view) {
		Intent intent = new Intent(Application.getInstance(), WebViewBrowserActivity.class);
		// Starting from the application context needs FLAG_ACTIVITY_NEW_TASK. NO_HISTORY drops the
		// browser once the user leaves it.
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | 
				Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		// Only a screen name is passed, with no url, so the browser takes its profile-request
		// path.
		intent.putExtra("request_screen_name", screenName);
		Application.getInstance().startActivity(intent);
	}

	/**
	 * super is not called, so the span keeps the text colors set by ForegroundColorSpan.
	 */
	@Override
	public void updateDrawState(TextPaint textPaint) {
		// remove the line
		textPaint.setUnderlineText(false);
	}
	
	/**
	 * Owner object
	 */
	final FormattedContent owner;
	
	/**
	 * The user's screen name
	 */
	private final String screenName;
}
