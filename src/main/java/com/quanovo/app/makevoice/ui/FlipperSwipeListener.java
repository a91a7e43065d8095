/*
 * Flips the item's text pages on a horizontal swipe, then stores the new page in holder.position
 * and refreshes the holder's texts. The down X goes into adapter.touchDownX, a field the image
 * touch listeners also write.
 */
package com.quanovo.app.makevoice.ui;

import android.view.MotionEvent;
import android.view.View;

import com.quanovo.app.makevoice.R;

/**
 * Handles swipes on the text flipper. The down X is kept in adapter.touchDownX and compared with
 * the X on release.
 */
class FlipperSwipeListener implements View.OnTouchListener {

	private final ItemViewHolder holder;
	final DefaultDisplayAdapter adapter;

	FlipperSwipeListener(DefaultDisplayAdapter adapter, ItemViewHolder holder) {
		this.adapter = adapter;
		this.holder = holder;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (holder.textFlipper.getChildCount() < 2)
			return false;

		float x;
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				adapter.touchDownX = event.getX();
				break;

			case MotionEvent.ACTION_UP:
				x = event.getX();
				// A leftward move over 5 px advances unless on the last page: down at 100, up at
				// 90, on page 0 of 3, shows page 1.
				if (adapter.touchDownX > x + 5 && holder.textFlipper.getChildCount() != holder.textFlipper.getDisplayedChild() + 1) {
					holder.textFlipper.setInAnimation(v.getContext(), R.anim.flipper_in_right);
					holder.textFlipper.setOutAnimation(v.getContext(), R.anim.flipper_out_left);
					holder.textFlipper.showNext();
				} else if (adapter.touchDownX < x - 5 && 0 != holder.textFlipper.getDisplayedChild()) {
					holder.textFlipper.setInAnimation(v.getContext(), R.anim.flipper_in_left);
					holder.textFlipper.setOutAnimation(v.getContext(), R.anim.flipper_out_right);
					holder.textFlipper.showPrevious();
				} else
					break;

				// Only reached after a flip; short moves break out above.
				holder.position = holder.textFlipper.getDisplayedChild();
				holder.refreshTexts();

				break;
		}

		return true;
	}
}
