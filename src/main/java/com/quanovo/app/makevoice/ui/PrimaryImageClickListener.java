/*
 * Opens ImageViewerActivity on the repost's large images, starting at the index
 * PrimaryImageTouchListener last stored in adapter.repostChildIndex.
 */
package com.quanovo.app.makevoice.ui;

import android.content.Intent;
import android.view.View;

import java.io.Serializable;

class PrimaryImageClickListener implements View.OnClickListener {

	private final ItemViewHolder holder;
	final DefaultDisplayAdapter adapter;

	PrimaryImageClickListener(DefaultDisplayAdapter adapter, ItemViewHolder holder) {
		this.adapter = adapter;
		this.holder = holder;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(v.getContext(), ImageViewerActivity.class);
		// The key is the repost's message id parsed as a long, the same key the touch listener
		// writes.
		intent.putExtra("show_position", (Serializable) adapter.repostChildIndex.get(Long.parseLong(holder.item.getRepost().getMessageId())));
		intent.putExtra("image_urls", holder.item.getRepost().getLargeThumbnails());
		v.getContext().startActivity(intent);
	}
}
