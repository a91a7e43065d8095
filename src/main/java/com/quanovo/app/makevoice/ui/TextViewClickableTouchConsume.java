package com.quanovo.app.makevoice.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * A TextView whose clickable spans (links, mentions, topics, names) take taps through
 * ClickableLinkMovementMethod. A touch that hits no span is not consumed, so it reaches the
 * row or list underneath.
 */
public class TextViewClickableTouchConsume extends TextView {
	/**
	 * Set by ClickableLinkMovementMethod when the current touch event hit a clickable span.
	 */
	boolean touchConsumed;

	public TextViewClickableTouchConsume(Context context) {
		super(context);
		setMovementMethod(ClickableLinkMovementMethod.getInstance());
	}

	public TextViewClickableTouchConsume(Context context, AttributeSet attrs) {
		super(context, attrs);
		setMovementMethod(ClickableLinkMovementMethod.getInstance());
	}

	/**
	 * Returns true only when a clickable span took this event.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		touchConsumed = false;
		super.onTouchEvent(event);
		return touchConsumed;
	}
}
