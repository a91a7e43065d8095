/*
 * Opens the repost screen for the post on the row's current text flipper page. Page n above 0 maps
 * to child n-1 in the adapter's childItems, as in the comment listener. It passes that id, the
 * avatar URL held in the avatar view's tag, the row's title and the displayed page's text. When
 * the post has a repost, the reposted item's avatar, title and first text are added too.
 */
package com.quanovo.app.makevoice.ui;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import java.util.LinkedList;

class RepostClickListener implements View.OnClickListener {
	final DefaultDisplayAdapter adapter;
	private final ItemViewHolder holder;

	RepostClickListener(DefaultDisplayAdapter adapter, ItemViewHolder holder) {
		this.adapter = adapter;
		this.holder = holder;
	}

	@Override
	public void onClick(View v) {
		final FormattedContent repost = holder.item.getRepost();
		boolean hasRepost = repost != null;
		Intent i = new Intent(v.getContext(), DefaultRepostActivity.class);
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
		i.putExtra("ori_item_id_for_repost", id);
		i.putExtra("ori_avatar_url", (String) holder.avatarView.getTag());
		i.putExtra("ori_item_tile", holder.item.getTitle());
		// The prefix must be set before getTextContent reads the page. A post with a repost uses
		// the row's title as the prefix; otherwise the prefix is cleared.
		if (hasRepost) {
			holder.textFlipper.setPrefix(holder.item.getTitle());
		} else {
			holder.textFlipper.setPrefix(null);
		}
		i.putExtra("ori_item", holder.textFlipper.getTextContent(holder.textFlipper.getDisplayedChild(), true));
		if (hasRepost) {
			i.putExtra("ori_of_repost_avatar_url", repost.getAvatarUrl());
			i.putExtra("ori_of_repost_item_tile", repost.getTitle());
			i.putExtra("ori_of_repost_item",
					(String) repost.getTexts().get(0));
		}
		i.putExtra("has_repost_of_original_post", hasRepost);
		v.getContext().startActivity(i);
	}

}
