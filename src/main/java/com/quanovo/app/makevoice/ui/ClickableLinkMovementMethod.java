package com.quanovo.app.makevoice.ui;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Our custom LinkMovementMethod.
 * Notify the parent that we need to consume the touch event.
 */
public class ClickableLinkMovementMethod extends LinkMovementMethod {


	/**
	 * Get the shared instance, creating it on first use.
	 */
	public static ClickableLinkMovementMethod getInstance() {
		if (instance == null) 
			instance = new ClickableLinkMovementMethod();
		return instance;
	}


	/**
	 * Process event handler
	 * @param widget
	 * 		The text view
	 * @param buffer
	 * 		The buffer to read
	 * @param event
	 * 		The event to process
	 */
	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
		int action = event.getAction();
		boolean handled = false;

		// Only down and up are hit-tested against links. Every other action goes straight to Touch
		// for scrolling.
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
			int x = (int) event.getX();
			int y = (int) event.getY();

			// Turns view coordinates into layout coordinates. E.g. touch y 50, top padding 10,
			// scrollY 200 gives layout y 240.
			x -= widget.getTotalPaddingLeft();
			y -= widget.getTotalPaddingTop();

			x += widget.getScrollX();
			y += widget.getScrollY();

			Layout layout = widget.getLayout();
			int line = layout.getLineForVertical(y);
			int off = layout.getOffsetForHorizontal(line, x);

			// A zero-length range at the offset returns the spans that cover that character.
			ClickableSpan[] link = buffer.getSpans(off, off,ClickableSpan.class);

			if (link.length != 0) {
				// Down only highlights the link text; the click fires on up.
				if (action == MotionEvent.ACTION_UP) 
					link[0].onClick(widget);
				else if (action == MotionEvent.ACTION_DOWN) 
					Selection.setSelection(buffer,  buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));

				// Marks the view so it can report that a link used this touch.
				if(widget instanceof TextViewClickableTouchConsume) 
					((TextViewClickableTouchConsume)widget).touchConsumed = true;
				
				handled = true;
			} else {
				// Off a link, the selection is cleared and Touch still scrolls. False is returned
				// either way, so the touch counts as not consumed.
				Selection.removeSelection(buffer);
				Touch.onTouchEvent(widget, buffer, event);
				
				handled = false;
			}
		} else {
			handled = Touch.onTouchEvent(widget, buffer, event);
		}

		return handled;
	}

	// singleton object
	static ClickableLinkMovementMethod instance;
}
