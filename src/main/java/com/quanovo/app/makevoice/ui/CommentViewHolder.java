/*
 * Caches one comment row's child views so getView can rebind a recycled row without looking them
 * up again.
 */
package com.quanovo.app.makevoice.ui;

import android.widget.ImageView;
import android.widget.TextView;

class CommentViewHolder {
	int position = 0;
	AvatarImageView avatar = null;
	TextView titleText = null;
	ImageView verifiedIcon = null;
	TextView fromText = null;
	TextView timeText = null;
	TextViewClickableTouchConsume contentText;
}
