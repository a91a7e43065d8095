/*
 * Feeds a ListView with the comments of one item, fetched in pages through DataSourceManager.
 * loadComments posts a FetchCommentsRunnable on the adapter's Handler. That runnable sets
 * autoScroll and calls back into onResult or onError. Both callbacks clear the shared loading flag
 * under lock, so a new load starts only after the previous one has reported back. onResult either
 * replaces the list on a top refresh or appends comments older than oldestCommentId when paging,
 * then posts runnables that scroll to the top and end the refresh indicator; getView binds each
 * CommentData to a recycled row through CommentViewHolder.
 */
package com.quanovo.app.makevoice.ui;

import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quanovo.app.makevoice.Application;
import com.quanovo.app.makevoice.R;
import com.quanovo.app.makevoice.datasource.CommentData;
import com.quanovo.app.makevoice.datasource.CommentListener;
import com.quanovo.app.makevoice.display.DefaultImages;
import com.quanovo.app.makevoice.display.ImageLoader;
import com.quanovo.app.makevoice.display.TextDecorator;
import com.quanovo.app.makevoice.display.TimeFormatter;
import com.quanovo.app.makevoice.network.NetworkMonitor;
import com.quanovo.app.makevoice.settings.SettingsStore;

import java.util.ArrayList;
import java.util.Iterator;

public class CommentListAdapter extends BaseAdapter implements CommentListener {
	DefaultCommentActivity activity;
	long itemId;
	/**
	 * Id of the last comment in items, updated after each onResult that leaves items non-empty.
	 * Paging fetches ask for comments up to this id and keep only those with smaller ids; it is 0
	 * until the list holds something.
	 */
	long oldestCommentId;
	private Handler handler;
	private ArrayList items;
	private int refreshMode;
	/**
	 * Set by FetchCommentsRunnable before each fetch: true for a refresh from the top, false for
	 * paging. onResult reads it to choose between replacing and appending, and to decide whether
	 * to scroll to the top.
	 */
	boolean autoScroll = true;
	private LayoutInflater inflater;
	/**
	 * Guarded by lock. It is true from loadComments until onResult or onError, so requests made in
	 * between are dropped.
	 */
	private boolean loading;
	private final Object lock;
	private String fromPrefix;
	/**
	 * Emoji size and link icon height are one more than the comment font size, and getView scales
	 * them by TextDecorator.scaledDensity. For example, a font size of 15 gives 16, which becomes
	 * 32 at a scaled density of 2.
	 */
	private static int commentEmojiLength = Application
			.getAppResources().getInteger(R.integer.comment_text_font_size) + 1;
	private static int commentLinkIconHeight = Application
			.getAppResources().getInteger(R.integer.comment_text_font_size) + 1;
	private static int commentLinkIconLength = Application
			.getAppResources().getInteger(R.integer.comment_link_icon_length);

	public CommentListAdapter(DefaultCommentActivity activity, long itemId,
			int refreshMode) {
		this.activity = activity;
		this.itemId = itemId;
		this.refreshMode = refreshMode;
		oldestCommentId = 0;
		loading = false;
		lock = new Object();
		// Created on the constructing thread, so fetch runnables posted by loadComments run on
		// that thread's looper.
		handler = new Handler();
		items = new ArrayList();
		inflater = LayoutInflater.from(activity);
		fromPrefix = activity.getString(R.string.item_title_from) + " ";
	}

	private void loadImage(String url, int type, int width, int height,
			Bitmap defImage, ImageView targetView) {
		ImageLoader.display(url, type, width, height,
				defImage, targetView);
	}

	private void loadThumbnail(String url, ImageView targetView) {
		loadImage(url, 1, DefaultImages.avatarWidth,
				DefaultImages.avatarHeight, DefaultImages.defaultAvatar, targetView);
	}

	@Override
	public void onError(String reason, int errorCode) {
		// The refresh indicator is hidden 600 ms later, the same delay used after a successful
		// load.
		activity.getListView().postDelayed(new RefreshOnErrorRunnable(this),
				600L);
		synchronized (lock) {
			loading = false;
		}

		// Codes 1 and 2 go to Application.startSinaWeiboAuth instead of a toast. Any other code
		// shows a toast, but only while the activity is resumed.
		switch (errorCode) {
		case 1:
		case 2:
			Application.startSinaWeiboAuth(activity);
			break;

		default:
			if (activity.resumed) {
				Toast.makeText(Application.getInstance(),
						R.string.refresh_data_error, Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	@Override
	public void onResult(ArrayList result) {
		// A top refresh replaces the list only when something came back, so an empty result keeps
		// the current comments. Paging appends only items older than oldestCommentId: with
		// oldestCommentId 500 and result ids 500, 499, 498, the 500 is skipped as already shown.
		// While oldestCommentId is 0, no positive id passes this test.
		if (autoScroll && result.size() > 0) {
			items.clear();
			items.addAll(result);
		} else if (!autoScroll) {
			CommentData item;
			for (Iterator iter = result.iterator(); iter.hasNext();) {
				item = (CommentData) iter.next();
				if (oldestCommentId > Long.parseLong(item.id)) {
					items.add(item);
				}
			}
		}

		// Takes the last item as holding the smallest id, which assumes newest-first order; in the
		// example above, oldestCommentId becomes 498.
		if (items.size() > 0) {
			oldestCommentId = Long.parseLong(((CommentData) items
					.get(items.size() - 1)).id);
		}
		// An empty result with refreshMode above 0 only shows a toast, and the list is not
		// notified.
		if (result.size() == 0 && refreshMode > 0) {
			Toast.makeText(activity,
					activity.getString(R.string.refresh_no_data_fetched),
					Toast.LENGTH_LONG).show();
		} else {
			notifyDataSetChanged();
		}
		if (autoScroll) {
			activity.getListView().post(new ScrollToTopRunnable(this));
		}
		activity.getListView().postDelayed(new RefreshAfterLoadRunnable(this),
				600L);
		// Cleared after the list has been updated, so a load started by the scroll listener cannot
		// run before this result is in items.
		synchronized (lock) {
			loading = false;
		}
	}

	/**
	 * Posts the fetch rather than running it inline, and does nothing while an earlier fetch has
	 * not reported back.
	 */
	public void loadComments(boolean refreshFromTop) {
		synchronized (lock) {
			if (!loading) {
				loading = true;
				handler.post(new FetchCommentsRunnable(this, refreshFromTop));
			}
		}
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions serve as ids, so an id follows the row position, not the comment.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommentViewHolder holder = null;
		CommentData item = (CommentData) items.get(position);
		// A row is inflated once and its child views are cached in a CommentViewHolder stored as
		// the row's tag; recycled rows reuse that holder.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.default_comment_item_layout,
					null);
			holder = new CommentViewHolder();
			holder.avatar = (AvatarImageView) convertView
					.findViewById(R.id.comment_title_avatar);
			holder.titleText = (TextView) convertView
					.findViewById(R.id.comment_title);
			holder.verifiedIcon = (ImageView) convertView
					.findViewById(R.id.comment_personal_detail_verified);
			holder.fromText = (TextView) convertView
					.findViewById(R.id.comment_personal_detail_from);
			holder.timeText = (TextView) convertView
					.findViewById(R.id.comment_created_time);
			holder.contentText = (TextViewClickableTouchConsume) convertView
					.findViewById(R.id.comment_text_view);
			// Extra line spacing of one emoji size leaves room for the inline emoji images that
			// TextDecorator inserts.
			holder.contentText.setLineSpacing(TextDecorator.defaultEmojiSize, 1f);
			convertView.setTag(holder);
		} else {
			holder = (CommentViewHolder) convertView.getTag();
		}

		holder.position = position;
		holder.titleText.setText(item.userName);
		// A null or empty source clears the text, because a recycled row still holds the previous
		// comment's value.
		if (item.source != null && !item.source.isEmpty()) {
			holder.fromText.setText(fromPrefix + item.source);
		} else {
			holder.fromText.setText("");
		}
		if (item.verified) {
			holder.verifiedIcon.setImageResource(R.drawable.verified);
			holder.verifiedIcon.setVisibility(View.VISIBLE);
		} else {
			holder.verifiedIcon.setVisibility(View.GONE);
		}

		holder.contentText.setText(TextDecorator.decorate(item.text, (int)(commentEmojiLength * TextDecorator.scaledDensity), (int)(commentLinkIconLength * TextDecorator.scaledDensity), (int)(commentLinkIconHeight * TextDecorator.scaledDensity),
		 31));

		holder.avatar.setLink(item.profileUrl, item.userName);
		holder.timeText.setText(TimeFormatter.formatCreatedAt(item.createdAt,
				TimeFormatter.sourceDatePattern));

		String newThumbnailUrl;
		// Avatar size follows this setting: 0 always uses the large avatar, 1 uses it only on
		// Wi-Fi and the small one otherwise, and 2 always uses the small one.
		switch (SettingsStore.getPlayingVoiceType()) {
		case 0:
			newThumbnailUrl = item.avatarLargeUrl;
			break;
		case 1:
			if (NetworkMonitor.getInstance().isWifi()) {
				newThumbnailUrl = item.avatarLargeUrl;
			} else {
				newThumbnailUrl = item.avatarUrl;
			}
			break;
		case 2:
			newThumbnailUrl = item.avatarUrl;
			break;
		default:
			return null;
		}

		// The avatar's tag holds the URL last requested for it, so a recycled row showing the same
		// URL skips a new ImageLoader call.
		String currentThumbnailUrl = (String) holder.avatar.getTag();
		// An empty chosen URL falls back to the small avatar URL.
		if (newThumbnailUrl.equals("")) {
			newThumbnailUrl = item.avatarUrl;
		}
		if (!newThumbnailUrl.equals(currentThumbnailUrl)) {
			holder.avatar.setTag(newThumbnailUrl);
			loadThumbnail(newThumbnailUrl, holder.avatar);
		}
		return convertView;
	}
}
