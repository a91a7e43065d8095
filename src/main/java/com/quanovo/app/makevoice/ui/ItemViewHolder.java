package com.quanovo.app.makevoice.ui;

import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.LinkedList;

/**
 * Content item view that holds views
 */
class ItemViewHolder {
	
	/**
	 * Row position in the list
	 */
	int rowPosition = 0;
	
	/**
	 * Displayed text page
	 */
	int position = 0;
	
	/**
	 * Item to show
	 */
	FormattedContent item = null;
	
	/**
	 * Avatar view
	 */
	AvatarImageView avatarView = null;
	
	/**
	 * User name
	 */
	TextView nameView = null;
	
	/**
	 * Verified icon
	 */
	ImageView verifiedIcon = null;
	
	/**
	 * Item source
	 */
	TextView sourceView = null;
	
	/**
	 * Create time view
	 */
	TextView timeView = null;
	
	/**
	 * Reply button
	 */
	Button replyButton = null;
	
	/**
	 * Repost button
	 */
	Button repostButton = null;
	
	/**
	 * Speak button
	 */
	ImageButton speakButton = null;
	
	/**
	 * Repost layout
	 */
	RelativeLayout repostLayout = null;
	
	/**
	 * Poster layout
	 */
	RelativeLayout posterLayout = null;
	
	/**
	 * Reposted text view
	 */
	TextView repostTextView = null;
	
	/**
	 * Repost image flipper
	 */
	DefaultViewFlipper repostImageFlipper = null;
	
	/**
	 * Text flipper
	 */
	DefaultViewFlipper textFlipper = null;

	/**
	 * Image flipper
	 */
	DefaultViewFlipper imageFlipper = null;
	
	/**
	 * Refresh time and count texts
	 */
	public void refreshTexts() {
		FormattedContent content = null;
		// Position 0 is the item itself. Position n > 0 reads entry n - 1 of the child list stored
		// under this item's message id, e.g. position 2 reads children.get(1). With no stored
		// list, the item itself is used.
		if(position == 0) {
			content = item;
		} else {
			// The message id must parse as a long, or parseLong throws NumberFormatException.
			long itemId = Long.parseLong(item.getMessageId());
			LinkedList children = (LinkedList) DefaultDisplayAdapter.childItems.get(itemId);
			if(children != null)
				content = (FormattedContent) children.get(position - 1);
			else
				content = item;
		}
		
		timeView.setText(content.getTimeText());
		repostButton.setText(content.getFormattedRepostedNum());
		replyButton.setText(content.getFormattedCommentCount());
	}
}
