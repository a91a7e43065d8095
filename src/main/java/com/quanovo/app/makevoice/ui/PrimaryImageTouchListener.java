/*
 * Swipes through the repost's images on horizontal moves and treats a short move as a click. After
 * a flip the new index is stored in adapter.repostChildIndex under the repost id, the shown view's
 * preview is loaded from the matching thumbnail, and on a forward swipe the next thumbnail may be
 * preloaded.
 */
package com.quanovo.app.makevoice.ui;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.quanovo.app.makevoice.R;

class PrimaryImageTouchListener implements View.OnTouchListener {

	private final ItemViewHolder holder;
	final DefaultDisplayAdapter adapter;

	PrimaryImageTouchListener(DefaultDisplayAdapter adapter, ItemViewHolder holder) {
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
				// Image swipes need more than 20 px: down at 200, up at 170, on image 0 of 3,
				// shows image 1.
				if (adapter.touchDownX > x + 20 && holder.repostImageFlipper.getChildCount() != holder.repostImageFlipper.getDisplayedChild() + 1) {
					holder.repostImageFlipper.setOutAnimation(v.getContext(), R.anim.flipper_out_left);
					holder.repostImageFlipper.showNext();
					switched = true;
					next = true;
				} else if (adapter.touchDownX < x - 20 && 0 != holder.repostImageFlipper.getDisplayedChild()) {
					holder.repostImageFlipper.setOutAnimation(v.getContext(), R.anim.flipper_out_right);
					holder.repostImageFlipper.showPrevious();
					switched = true;
				} else if (Math.abs(adapter.touchDownX - x) < 20) {
					v.performClick();
				}

				if (switched) {
					// Read after the flip, so it is the index now shown.
					int position = holder.repostImageFlipper.getDisplayedChild();
					adapter.repostChildIndex.put(Long.parseLong(holder.item.getRepost().getMessageId()), position);

					FormattedContent item = holder.item.getRepost();

					// update preview
					adapter.loadPreview((String) (item.getThumbnails().get(position)), (ImageView) holder.repostImageFlipper.getCurrentView());

					// The next image is preloaded only on a forward swipe with preloadNextImage set, and
					// only when a next entry exists.
					if (next && adapter.preloadNextImage && position + 1 < item.getThumbnails().size())
						adapter.preloadImage((String) item.getThumbnails().get(position + 1));
				}
				break;
		}

		return true;
	}
}
