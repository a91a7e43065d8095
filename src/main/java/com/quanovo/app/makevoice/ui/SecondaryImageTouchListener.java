/*
 * Handles swipes and taps on the item's own imageFlipper the same way as the repost image
 * listener. After a flip the new index goes into adapter.childIndex under the item id, where a
 * later tap's viewer reads it, and the shown view's preview is reloaded from its thumbnail.
 */
package com.quanovo.app.makevoice.ui;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.quanovo.app.makevoice.R;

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
				adapter.touchDownX = event.getX();
				break;

			case MotionEvent.ACTION_UP:
				x = event.getX();
				// Only the out animation is set here, unlike the text flipper, which sets both in
				// and out.
				if (adapter.touchDownX > x + 20 && holder.imageFlipper.getChildCount() != holder.imageFlipper.getDisplayedChild() + 1) {
					holder.imageFlipper.setOutAnimation(v.getContext(), R.anim.flipper_out_left);
					holder.imageFlipper.showNext();
					switched = true;
					next = true;
				} else if (adapter.touchDownX < x - 20 && 0 != holder.imageFlipper.getDisplayedChild()) {
					holder.imageFlipper.setOutAnimation(v.getContext(), R.anim.flipper_out_right);
					holder.imageFlipper.showPrevious();
					switched = true;
				} else if (Math.abs(adapter.touchDownX - x) < 20) {
					v.performClick();
				}

				if (switched) {
					int position = holder.imageFlipper.getDisplayedChild();
					adapter.childIndex.put(Long.parseLong(holder.item.getMessageId()), position);

					// update preview
					adapter.loadPreview((String) holder.item.getThumbnails().get(position), (ImageView) holder.imageFlipper.getCurrentView());

					// The next image is preloaded only on a forward swipe with preloadNextImage set, and
					// only when one exists.
					if (next && adapter.preloadNextImage && position + 1 < holder.item.getThumbnails().size())
						adapter.preloadImage((String) holder.item.getThumbnails().get(position + 1));
				}
				break;
		}

		// Each event is consumed so the ACTION_UP ending a swipe or tap is delivered.
		return true;
	}
}
