/*
 * Opens the comment screen for the post shown on the row's current text flipper page. Page 0 is
 * the row's own item. Page n maps to entry n-1 of the row's list in the adapter's static
 * childItems. The extras carry that message id and the row's comment count.
 */
package com.quanovo.app.makevoice.ui;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import java.util.LinkedList;

class CommentClickListener implements View.OnClickListener {
	final DefaultDisplayAdapter adapter;
	private final ItemViewHolder holder;

	CommentClickListener(DefaultDisplayAdapter adapter, ItemViewHolder holder) {
		this.adapter = adapter;
		this.holder = holder;
	}

	@Override
	public void onClick(View v) {
		Intent i = new Intent(v.getContext(), DefaultCommentActivity.class);
		int index = holder.textFlipper.getDisplayedChild();
		long id = Long.parseLong(holder.item.getMessageId());
		if (index != 0) {
			LinkedList itemList = (LinkedList) DefaultDisplayAdapter.childItems
					.get(id);
			if (itemList != null) {
				id = Long.parseLong((((FormattedContent) itemList
						.get(index - 1)).getMessageId()));
			} else {
				Log.e("DefaultDisplayAdapter", "ERROR: not get item for child " + index);
			}
		}
		i.putExtra("ori_item_id_for_comment", id);
		i.putExtra("comment_count_here", holder.item.getCommentCount());
		v.getContext().startActivity(i);
	}

}
