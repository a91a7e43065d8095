package com.quanovo.app.makevoice.ui;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.quanovo.app.makevoice.R;

/**
 * Handles swipes and taps on the repost's image flipper, using a 20 px threshold.
 */
class PrimaryImageTouchListener implements View.OnTouchListener {

	private final ItemViewHolder holder;
	final DefaultDisplayAdapter activity;

	PrimaryImageTouchListener(DefaultDisplayAdapter activity, ItemViewHolder holder) {
		this.activity = activity;
		this.holder = holder;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		float x;
		boolean switched = false, next = false;

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				activity.textSize = event.getX();
				break;

			case MotionEvent.ACTION_UP:
				x = event.getX();
				// A leftward move over 20 px advances and a rightward one goes back; the last and
				// first pages block further moves.
				if (activity.textSize > x + 20 && holder.firstFlipper.getChildCount() != holder.firstFlipper.getDisplayedChild() + 1) {
					holder.firstFlipper.setOutAnimation(v.getContext(), R.anim.flipper_out_left);
					holder.firstFlipper.showNext();
					switched = true;
					next = true;
				} else if (activity.textSize < x - 20 && 0 != holder.firstFlipper.getDisplayedChild()) {
					holder.firstFlipper.setOutAnimation(v.getContext(), R.anim.flipper_out_right);
					holder.firstFlipper.showPrevious();
					switched = true;
				} else if (Math.abs(activity.textSize - x) < 20) {
					v.performClick();
				}

				if (switched) {
					int position = holder.firstFlipper.getDisplayedChild();
					// The shown index is stored under the repost's message id; the click listener
					// reads it as the viewer's start position.
					activity.repostChildIndex.put(Long.parseLong(holder.item.getRepost().getMessageId()), position);

					FormattedContent item = holder.item.getRepost();

					// update preview
					activity.loadPreview((String) (item.getThumbnails().get(position)), (ImageView) holder.firstFlipper.getCurrentView());

					// The next entry is spoken only on a forward swipe with autoPlayNext set, and
					// only when a next entry exists.
					if (next && activity.autoPlayNext && position + 1 < item.getThumbnails().size())
						activity.speakText((String) item.getThumbnails().get(position + 1));
				}
				break;
		}

		return true;
	}
}
