package com.quanovo.app.makevoice.ui;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.quanovo.app.makevoice.R;

/**
 * Handles swipes and taps on the item's own image flipper, using a 20 px threshold.
 */
class SecondaryImageTouchListener implements View.OnTouchListener {

	private final ItemViewHolder holder;
	final DefaultDisplayAdapter adapter;

	SecondaryImageTouchListener(DefaultDisplayAdapter adapter, ItemViewHolder holder) {
		this.adapter = adapter;
		this.holder = holder;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		float x;
		boolean switched = false, next = false;

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				adapter.textSize = event.getX();
				break;

			case MotionEvent.ACTION_UP:
				x = event.getX();
				// A leftward move over 20 px advances and a rightward one goes back; the last and
				// first pages block further moves.
				if (adapter.textSize > x + 20 && holder.thirdFlipper.getChildCount() != holder.thirdFlipper.getDisplayedChild() + 1) {
					holder.thirdFlipper.setOutAnimation(v.getContext(), R.anim.flipper_out_left);
					holder.thirdFlipper.showNext();
					switched = true;
					next = true;
				} else if (adapter.textSize < x - 20 && 0 != holder.thirdFlipper.getDisplayedChild()) {
					holder.thirdFlipper.setOutAnimation(v.getContext(), R.anim.flipper_out_right);
					holder.thirdFlipper.showPrevious();
					switched = true;
				} else if (Math.abs(adapter.textSize - x) < 20) {
					v.performClick();
				}

				if (switched) {
					int position = holder.thirdFlipper.getDisplayedChild();
					// The shown index is stored under the item's message id, separate from the
					// repost map.
					adapter.childIndex.put(Long.parseLong(holder.item.getMessageId()), position);

					// update preview
					adapter.loadPreview((String) holder.item.getThumbnails().get(position), (ImageView) holder.thirdFlipper.getCurrentView());

					// The next image is preloaded only on a forward swipe with autoPlayNext set, and
					// only when one exists.
					if (next && adapter.autoPlayNext && position + 1 < holder.item.getThumbnails().size())
						adapter.speakText((String) holder.item.getThumbnails().get(position + 1));
				}
				break;
		}

		return true;
	}
}
