/*
 * Avatar image view that fades in each new bitmap. When a valid link has been set through setLink,
 * a tap opens that link in WebViewBrowserActivity. Until setLink stores a matching URL, taps do
 * nothing.
 */
package com.quanovo.app.makevoice.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.quanovo.app.makevoice.Application;

public class AvatarImageView extends ImageView implements View.OnTouchListener {
	
	private String url;
	private String screenName;
	
	private float touchDownX;

	public AvatarImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOnTouchListener(this);
	}
	
	public AvatarImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnTouchListener(this);
	}
	
	public AvatarImageView(Context context) {
		super(context);
		setOnTouchListener(this);
	}
	
	public void setLink(String url, String screenName) {
		// Only strings matching the platform WEB_URL pattern are kept. Any other string clears the
		// stored link, which turns off tap navigation. The screen name is stored either way.
		if (Patterns.WEB_URL.matcher(url).matches()) {
			this.url = url;
		} else {
			this.url = null;
		}

		this.screenName = screenName;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Only the horizontal position is recorded, so vertical movement never cancels a tap.
			touchDownX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
			if (url != null) {
				float upX = event.getX();
				// Treat as a tap only if the finger barely moved
				if (Math.abs(touchDownX - upX) < 10) {
					// The activity is started from the application context, which is why
					// FLAG_ACTIVITY_NEW_TASK is required. The receiving activity reads the extras
					// under the keys "url_to_load" and "request_screen_name".
					Intent i = new Intent(Application.getInstance(), WebViewBrowserActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
					i.putExtra("url_to_load", url);
					i.putExtra("request_screen_name", screenName);
					Application.getInstance().startActivity(i);
				}
			}
			break;
		default:
			break;
		}
		// Every event is consumed, so the view keeps getting the UP event that follows its DOWN.
		return true;
	}
	
	@Override
	public void setImageBitmap(Bitmap bm) {
        // Each bitmap fades from transparent to opaque over 1000 ms, slowing toward the end. The
        // animation starts after the new image is set.
        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setDuration(1000);
		
		super.setImageBitmap(bm);
		
		startAnimation(animation);
	}
}
