/*
 * Backs the feed list. refresh posts a RequestDataRunnable, and the result comes back through this
 * adapter's DataCallback methods: onResult groups the batch and appends it, while onError only
 * reports. The lock guards the loading flag, so a refresh is ignored while a load is pending; both
 * callbacks clear the flag and schedule the refresh indicator off. Reposts folded under an earlier
 * item live in the static childItems, keyed by that item's message id. getView turns them into
 * extra text flipper pages, and the click listeners read them back by page index. As a
 * PlayerStateListener it also resets the speak button icon when playback goes idle or stops.
 */
package com.quanovo.app.makevoice.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.LongSparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quanovo.app.makevoice.Application;
import com.quanovo.app.makevoice.R;
import com.quanovo.app.makevoice.datasource.DataCallback;
import com.quanovo.app.makevoice.datasource.FormattedData;
import com.quanovo.app.makevoice.display.DefaultImages;
import com.quanovo.app.makevoice.display.ImageLoader;
import com.quanovo.app.makevoice.display.TextDecorator;
import com.quanovo.app.makevoice.settings.SettingsStore;
import com.quanovo.app.makevoice.voiceengine.PlayerState;
import com.quanovo.app.makevoice.voiceengine.PlayerStateListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Map;

public class DefaultDisplayAdapter extends BaseAdapter implements DataCallback,
		PlayerStateListener {
	DefaultDisplayActivity activity;
	/**
	 * Shared speak button backgrounds, loaded once when the class loads; the on icon marks the row
	 * whose message id equals lastPlayedId.
	 */
	static Drawable ttsOnDrawable = Application.getAppResources().getDrawable(
			R.drawable.voice_text_to_speech_on);
	static Drawable ttsOffDrawable = Application.getAppResources()
			.getDrawable(R.drawable.voice_text_to_speech_off);

	/**
	 * Guards loading between refresh and the result and error callbacks.
	 */
	private final Object lock;
	private Handler handler;
	private boolean loading;
	private LayoutInflater inflater;
	/**
	 * Rows in display order; onResult reads index 0 as the newest message id and the last index as
	 * the oldest.
	 */
	private ArrayList items;

	/**
	 * Maps a listed item's message id to the LinkedList of FormattedContent grouped under it, in
	 * insertion order. It is static so the click listeners can reach it by class. Each new adapter
	 * replaces it in the constructor.
	 */
	static LongSparseArray childItems;
	/**
	 * Message id to the image index shown in a post's image flipper (repostChildIndex does the
	 * same for a reposted item's images); getView uses 0 when there is no entry.
	 */
	LongSparseArray childIndex;
	LongSparseArray repostChildIndex;
	/**
	 * Set in onResult from the first and last rows, and reset to 0 by clearItems.
	 */
	long oldestItemId;
	long newestItemId;
	private String fromPrefix;
	/**
	 * Both read from settings once, when the adapter is built; reversed sets the text page order
	 * and where the repost block sits relative to the poster block.
	 */
	protected boolean showImages = SettingsStore.isLoadImage();
	protected boolean reversed = SettingsStore.isTimeOrder();
	/**
	 * When true, onResult clears the rows before appending a non-empty batch and scrolls the list
	 * to the top.
	 */
	boolean resetOnLoad = true;
	float touchDownX;
	/**
	 * Boxed tags for the speak button: false when idle, true when playing.
	 */
	final static Boolean falseValue = false;
	final static Boolean trueValue = true;
	/**
	 * While false, getView skips prefetching thumbnails two rows ahead.
	 */
	private boolean prefetchEnabled = false;
	boolean preloadNextImage = true;
	/**
	 * 0 means no row is marked as playing.
	 */
	long lastPlayedId = 0;
	View playingView = null;
	DataCallback datasource;

	/**
	 * ctx must be a DefaultDisplayActivity or the cast throws. The adapter passes itself as
	 * datasource.
	 */
	public DefaultDisplayAdapter(Context ctx, ImageLoader loader) {
		datasource = this;
		activity = (DefaultDisplayActivity) ctx;
		oldestItemId = 0;
		newestItemId = 0;
		loading = false;
		lock = new Object();
		handler = new Handler();

		items = new ArrayList<FormattedContent>();
		childIndex = new LongSparseArray<Integer>();
		repostChildIndex = new LongSparseArray<Integer>();
		// Replacing the static map drops any children held for an earlier adapter.
		childItems = new LongSparseArray<LinkedList>();

		inflater = LayoutInflater.from(ctx);
		fromPrefix = ctx.getString(R.string.item_title_from) + " ";
	}

	/**
	 * Warms the image cache with the first thumbnail of the post at index and of its repost. An
	 * index past the end is ignored, so getView can pass pos + 2 near the bottom of the list.
	 */
	private void preloadThumbnails(int index) {
		if (index < items.size()) {
			FormattedContent repost = ((FormattedContent) items.get(index))
					.getRepost();
			if (repost != null && repost.hasImages()) {
				String url = (String) repost.getThumbnails().get(0);
				if (url != null)
					preloadImage(url);
			}
		}

		if (index < items.size()
				&& ((FormattedContent) items.get(index)).hasImages()) {
			String url = ((String) ((FormattedContent) items.get(index))
					.getThumbnails().get(0));
			if (url != null) {
				preloadImage(url);
			}
		}
	}

	/**
	 * Adds page offset to the text flipper and fills it with the item's text blocks. A lone block
	 * with no reposted text goes in as is. Otherwise the blocks go in first-to-last when reversed
	 * is set and last-to-first when it isn't. For example, blocks [A, B, C] go in as C, B, A when
	 * reversed is false.
	 */
	private void fillFlipper(int offset, ItemViewHolder h, FormattedContent item) {
		h.textFlipper.addLayout(offset);

		ArrayList texts = item.getSpannableContents();
		int size = texts.size();
		if (size == 1 && !item.hasRepostedTexts()) {
			h.textFlipper.addText(offset, (SpannableStringBuilder) texts
					.get(0));
		} else {
			ListIterator itr = null;
			if (reversed) {
				itr = texts.listIterator(0);
			} else {
				itr = texts.listIterator(size);
			}

			for (int i = 0; i < size; i++) {
				SpannableStringBuilder builder = (SpannableStringBuilder) (reversed ? itr
						.next() : itr.previous());
				h.textFlipper.addText(offset, builder);
			}
		}
	}

	/**
	 * Appends data under key, creating the list on first use; the insertion order becomes flipper
	 * pages 1, 2, ... in getView.
	 */
	private void addChild(long key, FormattedData data) {
		LinkedList childList = (LinkedList) childItems.get(key);
		if (childList == null) {
			childList = new LinkedList<FormattedContent>();
			childItems.put(key, childList);
		}
		childList.add(new FormattedContent(data, null, false));
	}

	/**
	 * Uses the same type and size as loadPreview.
	 */
	void preloadImage(String url) {
		ImageLoader.preload(url, 2, DefaultImages.flipperContentWidth,
				DefaultImages.flipperContentHeight);
	}

	private void loadImage(String url, int type, int width, int height,
			Bitmap defaultBM, ImageView view) {
		ImageLoader.display(url, type, width, height, defaultBM, view);
	}

	/**
	 * Avatars load as type 1 at avatar size, with the default avatar shown until they arrive.
	 */
	private void loadThumb(String url, ImageView view) {
		loadImage(url, 1, DefaultImages.avatarWidth, DefaultImages.avatarHeight,
				DefaultImages.defaultAvatar, view);
	}

	/**
	 * True only when the group has exactly one child per URL and each child's tag equals the URL
	 * at the same position, so an empty list matches an empty group. getView uses this to skip
	 * rebuilding an image flipper that already holds these images.
	 */
	private boolean sameTags(ViewGroup group, ArrayList thumbs) {
		boolean ret = false;
		if (group.getChildCount() == thumbs.size()) {
			for (int i = 0; i < thumbs.size(); i++) {
				if (!((String) thumbs.get(i))
						.equals((String) group.getChildAt(i).getTag())) {
					return false;
				}
			}
			ret = true;
		}

		return ret;
	}

	// Reposts of the same original item are attached as children of the
	// first item that reposted it instead of being listed again.
	private ArrayList groupItems(ArrayList list) {
		// The first item seen for a given user id and reposted id is listed. Later ones become
		// its children. Both ids must parse as longs, or this throws.
		ArrayList dataList = new ArrayList<FormattedContent>();
		// Per user id, the reposted ids already listed for that user in this batch.
		LongSparseArray repostedIdsByUser = new LongSparseArray<LinkedList>();
		// Key is the user id plus the reposted id, and the value is the listed item's message id.
		HashMap<String, Long> headIds = new HashMap<String, Long>();
		for (Iterator iterator = list.iterator(); iterator.hasNext();) {
			FormattedData data = (FormattedData) iterator.next();

			String userId = data.getUserId();
			if (data.hasRepostedTexts() && userId != null
					&& !userId.equals("")) {
				String repostedItemId = data.getRepostedItem()
						.getMessageId();
				// The headIds key is the two id strings joined with nothing between them.
				String key = userId + repostedItemId;
				long id = Long.parseLong(userId);
				long repostItemId = Long.parseLong(repostedItemId);
				LinkedList reposts = (LinkedList) repostedIdsByUser.get(id);
				if (reposts != null) {
					boolean saved = false;

					// A match means an earlier item in this batch already heads this user and
					// reposted item pair.
					for (Iterator repostIterator = reposts.iterator(); repostIterator
							.hasNext();) {
						long savedId = ((Long) repostIterator.next()).longValue();
						if (savedId == repostItemId) {
							long firstItem = -1;
							// The head's message id is found by scanning every headIds entry for
							// the key.
							for (Iterator headIterator = headIds.entrySet()
									.iterator(); headIterator.hasNext();) {
								Map.Entry entry = (Map.Entry) headIterator.next();
								if (((String) entry.getKey()).equals(key)) {
									firstItem = ((Long) entry.getValue())
											.longValue();
								}
							}
							// With no head recorded, saved stays false, so the item is listed on
							// its own below.
							if (firstItem != -1) {
								addChild(firstItem, data);
								saved = true;
								break;
							} else {
								Log.e("DefaultDisplayAdapter",
										"ERROR: head item key is -1");
								break;
							}
						}
					}
					// For example, if user 7 reposts item 100 in messages 11 and then 12, message
					// 11 is listed and message 12 becomes a child under key 11.
					if (!saved) {
						reposts.add(repostItemId);
						headIds.put(key, Long.parseLong(data
								.getMessageId()));
						dataList.add(new FormattedContent(data,
								null, false));
					}
				} else {
					// This is the first repost seen from this user in the batch.
					LinkedList maps = new LinkedList<Long>();
					maps.add(repostItemId);
					repostedIdsByUser.put(id, maps);
					headIds.put(key,
							Long.parseLong(data.getMessageId()));
					dataList.add(new FormattedContent(data, null,
							false));
				}
			} else {
				// Posts without reposted text, or with a null or empty user id, are always listed
				// on their own.
				dataList.add(new FormattedContent(data, null,
						false));
			}
		}
		return dataList;
	}

	final void loadPreview(String url, ImageView view) {
		loadImage(url, 2, DefaultImages.flipperContentWidth,
				DefaultImages.flipperContentHeight,
				DefaultImages.defaultContentImage, view);
	}

	@Override
	public void onPlayerStateChanged(PlayerState state, String utteranceId) {
		// Other states leave the icon as it is.
		if (state == PlayerState.IDLE || state == PlayerState.STOPPED) {
			lastPlayedId = 0;
			if (playingView != null) {
				playingView.setTag(falseValue);
				playingView.setBackground(ttsOffDrawable);
				playingView = null;
			}
		}

	}

	@Override
	public void onError(String message, int code) {
		// Hides the refresh indicator after 600 ms and clears loading so a new refresh can start.
		activity.getListView().postDelayed(new InitialRefreshTask(this), 600);

		synchronized (lock) {
			this.loading = false;
		}

		// Codes 1 and 2 start authorization. Other codes show a toast only while the activity is
		// resumed: codes 3 to 6 pick a specific message, and any other code shows the generic
		// refresh error.
		if (code == 1 || code == 2) {
			Application.startSinaWeiboAuth(activity);
		} else {
			if (activity.resumed) {
				String mesg = activity.getString(R.string.refresh_data_error);
				switch (code) {
				case 3:
					mesg = activity.getString(R.string.post_item_failed_not_exists);
					break;
				case 4:
					mesg = activity.getString(R.string.post_item_failed_dupped);
					break;
				case 5:
					mesg = activity.getString(R.string.post_item_failed_out_of_limit);
					break;
				case 6:
					mesg = activity.getString(R.string.post_item_failed_request_out_of_limit);
					break;
				}
				Toast.makeText(Application.getInstance(), mesg,
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	@Override
	public void onResult(ArrayList list) {
		// An empty batch keeps the current rows even when resetOnLoad is set.
		if (resetOnLoad && list.size() > 0) {
			clearItems();
		}
		// Grouping sees only this batch, so a pair already listed by an earlier load starts a new
		// row.
		ArrayList newItems = groupItems(list);

		for (Iterator localIterator = newItems.iterator(); localIterator
				.hasNext();) {
			FormattedContent item = (FormattedContent) localIterator
					.next();
			items.add(item);
		}
		// Recomputed over all rows, so appending an older page moves oldestItemId to the new last
		// row.
		int count = items.size();
		if (count > 0) {
			oldestItemId = Long.parseLong(((FormattedContent) items.get(count - 1))
					.getMessageId());
			newestItemId = Long.parseLong(((FormattedContent) items.get(0))
					.getMessageId());
		}

		// An empty batch shows a toast and does not notify the list.
		if (newItems.size() == 0) {
			Toast.makeText(activity,
					activity.getString(R.string.refresh_no_data_fetched),
					Toast.LENGTH_LONG).show();
		} else {
			notifyDataSetChanged();
		}

		if (resetOnLoad) {
			activity.getListView().post(new ListScrollToTopRunnable(this));
		}

		// Clearing loading comes last, after the UI updates are queued.
		activity.getListView().postDelayed(new PostRefreshTask(this), 600);

		synchronized (lock) {
			this.loading = false;
		}
	}

	/**
	 * Starts a load only if none is pending; a call made while loading is dropped, not queued. The
	 * flag is set before the request is posted to the handler, so the callbacks always find it
	 * set.
	 */
	public void refresh(boolean resetOnLoad) {
		synchronized (lock) {
			if (!(this.loading)) {
				loading = true;
				this.handler.post(new RequestDataRunnable(this, resetOnLoad));
				TextDecorator.updateDensity();
			}
		}
	}

	public boolean isLoading() {
		return this.loading;
	}

	/**
	 * Drops all rows and grouped children and resets the ids; childIndex and repostChildIndex are
	 * kept.
	 */
	protected void clearItems() {
		this.items.clear();
		childItems.clear();
		this.oldestItemId = 0;
		this.newestItemId = 0;
		this.lastPlayedId = 0;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int pos) {
		return items.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// Ids are row positions, so they change whenever rows shift.
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		ItemViewHolder holder;
		// The message id a recycled row last showed. A fresh row keeps 0, so its text flipper is
		// built unless the post's id is 0.
		long previousId = 0;

		FormattedContent item = (FormattedContent) items.get(pos);
		final FormattedContent repost = item.getRepost();
		// A fresh row inflates the layout, caches its views in the holder and attaches the
		// listeners once. The listeners hold the holder, so they act on whichever post the row
		// shows when clicked.
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.default_display_item_layout, null);
			holder = new ItemViewHolder();
			holder.item = item;
			holder.avatarView = (AvatarImageView) convertView
					.findViewById(R.id.content_title_avatar);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.content_title);
			holder.verifiedIcon = (ImageView) convertView
					.findViewById(R.id.content_personal_detail_verified);
			holder.sourceView = (TextView) convertView
					.findViewById(R.id.content_personal_detail_from);
			holder.replyButton = (Button) convertView
					.findViewById(R.id.content_comment);
			holder.repostButton = (Button) convertView
					.findViewById(R.id.content_repost);
			holder.speakButton = (ImageButton) convertView
					.findViewById(R.id.content_text_to_speech);
			holder.speakButton.setTag(falseValue);
			holder.timeView = (TextView) convertView
					.findViewById(R.id.content_created_time);
			holder.posterLayout = (RelativeLayout) convertView
					.findViewById(R.id.content_poster_layout);
			holder.textFlipper = (DefaultViewFlipper) convertView.findViewById(R.id.content_text_flipper);

			holder.replyButton
					.setOnClickListener(new CommentClickListener(this, holder));
			holder.repostButton
					.setOnClickListener(new RepostClickListener(this, holder));
			holder.speakButton
					.setOnClickListener(new DirectPlayClickListener(this,
							holder));
			holder.textFlipper.setOnTouchListener(new FlipperSwipeListener(this, holder));
			convertView.setTag(holder);
		} else {
			holder = (ItemViewHolder) convertView.getTag();
			// Read before holder.item is replaced below, to tell whether the row switched posts.
			previousId = Long.parseLong(holder.item.getMessageId());
		}

		holder.rowPosition = pos;

		if (!item.getSource().isEmpty()) {
			holder.sourceView.setText(fromPrefix + item.getSource());
		} else {
			holder.sourceView.setText("");
		}

		if (item.isVerified()) {
			holder.verifiedIcon.setImageResource(R.drawable.verified);
			holder.verifiedIcon.setVisibility(View.VISIBLE);
		} else {
			holder.verifiedIcon.setVisibility(View.GONE);
		}

		// The boxed Long unboxes, so this compares values.
		if (Long.valueOf(item.getMessageId()) == lastPlayedId) {
			holder.speakButton.setBackground(ttsOnDrawable);
		} else {
			holder.speakButton.setBackground(ttsOffDrawable);
		}

		holder.avatarView.setLink(item.getProfileUrl(), item.getTitle());

		if (item.hasRepostedTexts()) {
			// Repost views are looked up the first time a row shows a repost, then kept in the
			// holder.
			if (holder.repostLayout == null) {
				holder.repostLayout = (RelativeLayout) convertView
						.findViewById(R.id.content_rtw_layout);
				holder.repostTextView = (TextView) convertView
						.findViewById(R.id.content_rtw_text);
				holder.repostTextView.setMovementMethod(LinkMovementMethod
						.getInstance());

				holder.repostTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
						activity.getResources().getInteger(
								R.integer.content_text_font_size));
			}
			RelativeLayout.LayoutParams repostParams = (RelativeLayout.LayoutParams) holder.repostLayout
					.getLayoutParams();
			RelativeLayout.LayoutParams posterParams = (RelativeLayout.LayoutParams) holder.posterLayout
					.getLayoutParams();
			// When reversed is set, the repost block sits under the title and the poster block
			// under it; otherwise the repost block follows the poster block.
			if (reversed) {
				repostParams.addRule(RelativeLayout.BELOW,
						R.id.content_title_layout);
				posterParams.addRule(RelativeLayout.BELOW,
						R.id.content_rtw_layout);
			} else {
				repostParams.addRule(RelativeLayout.BELOW,
						R.id.content_poster_layout);
				posterParams.addRule(RelativeLayout.BELOW,
						R.id.content_title_layout);
			}
			holder.repostLayout.setLayoutParams(repostParams);
			holder.posterLayout.setLayoutParams(posterParams);
			holder.repostLayout.setVisibility(View.VISIBLE);
		} else {
			// no reposted items, hide layout
			if (!item.hasRepostedTexts() && holder.repostLayout != null
					&& holder.repostLayout.getVisibility() != View.GONE) {
				holder.repostLayout.setVisibility(View.GONE);
				RelativeLayout.LayoutParams posterParams = (RelativeLayout.LayoutParams) holder.posterLayout
						.getLayoutParams();
				posterParams.addRule(RelativeLayout.BELOW, 0);
				posterParams.addRule(RelativeLayout.BELOW,
						R.id.content_title_layout);
				holder.posterLayout.setLayoutParams(posterParams);
			}
		}
		holder.item = item;
		holder.nameView.setText(item.getTitle());
		if (item.hasRepostedTexts()) {
			// repostTextView is set by the repost branch above whenever hasRepostedTexts is true.
			holder.repostTextView.setText((CharSequence) repost.getSpannableContents().get(0));
		}

		if (showImages && repost != null && repost.hasImages()) {
			if (holder.repostImageFlipper == null) {
				holder.repostImageFlipper = (DefaultViewFlipper) convertView
						.findViewById(R.id.content_rtw_image_flipper);
				holder.repostImageFlipper
						.setOnTouchListener(new PrimaryImageTouchListener(this, holder));
				holder.repostImageFlipper
						.setOnClickListener(new PrimaryImageClickListener(this, holder));
			}
			// Rebuilds only when the thumbnails differ. Each ImageView is tagged with its URL for
			// the next sameTags check. Only the saved index is loaded, and the next one is
			// preloaded.
			if (!sameTags(holder.repostImageFlipper, repost
					.getThumbnails())) {
				holder.repostImageFlipper.removeAllViews();
				ImageView imageView = null;

				for (int j = 0; j < repost.getThumbnails().size(); j++) {
					imageView = new ImageView(convertView.getContext());
					imageView.setTag(repost.getThumbnails().get(j));
					holder.repostImageFlipper.addView(imageView);
				}

				Long key = Long
						.valueOf(holder.item.getRepost().getMessageId());
				int index;
				if (repostChildIndex.get(key) == null) {
					index = 0;
				} else {
					index = ((Integer) repostChildIndex.get(key))
							.intValue();
				}
				imageView = (ImageView) holder.repostImageFlipper.getChildAt(index);
				loadPreview((String) repost.getThumbnails().get(index),
						imageView);

				if (preloadNextImage) {
					if (index + 1 < repost.getThumbnails().size()) {
						preloadImage((String) repost.getThumbnails().get(
								index + 1));
					}
				}
				// A zero out-animation duration lets the jump to the saved index happen without a
				// visible transition.
				Animation outAnimation = holder.repostImageFlipper.getOutAnimation();
				if (outAnimation != null) {
					outAnimation.setDuration(0);
				}

				holder.repostImageFlipper.setDisplayedChild(index);
				holder.repostImageFlipper.setVisibility(View.VISIBLE);
			}
		} else if (holder.repostImageFlipper != null) {
			holder.repostImageFlipper.removeAllViews();
			if (holder.repostImageFlipper.getVisibility() != View.GONE) {
				holder.repostImageFlipper.setVisibility(View.GONE);
			}
		}

		final long currentId = Long.parseLong(item.getMessageId());

		// The text flipper is rebuilt only when the row switches posts. Page 0 holds the post's
		// own texts and pages 1 onward hold its children in list order, which is the mapping the
		// comment and repost listeners use.
		if (previousId != currentId) {
			// clean up flipper
			holder.textFlipper.removeAllViews();

			int offset = 0;
			fillFlipper(offset, holder, item);
			holder.position = 0;

			LinkedList childList = (LinkedList) childItems.get(currentId);
			if (childList != null) {
				int index = 1;
				for (Iterator iterator = childList.iterator(); iterator
						.hasNext();) {
					FormattedContent child = (FormattedContent) iterator.next();
					fillFlipper(index, holder, child);
					index++;
				}

				// Zero durations keep the rebuilt flipper from animating as it resets.
				Animation inAnimation = holder.textFlipper.getInAnimation();
				Animation outAnimation = holder.textFlipper.getOutAnimation();
				if (inAnimation != null) {
					inAnimation.setDuration(0);
				}
				if (outAnimation != null) {
					outAnimation.setDuration(0);
				}

			}
			holder.refreshTexts();
		}

		// The avatar view's tag holds the URL last loaded, which RepostClickListener also reads.
		// An empty URL falls back to the default avatar URL, and the image reloads only when the
		// URL changes.
		String previousUrl = (String) holder.avatarView.getTag();
		String current = item.getAvatarUrl();
		if (current.equals("")) {
			current = item.getDefaultAvatarUrl();
		}
		if (!current.equals(previousUrl)) {
			holder.avatarView.setTag(current);
			loadThumb(current, holder.avatarView);
		}
		if (this.showImages && item.hasImages()) {
			if (holder.imageFlipper == null) {
				holder.imageFlipper = (DefaultViewFlipper) convertView
						.findViewById(R.id.content_image_flipper);
				holder.imageFlipper
						.setOnTouchListener(new SecondaryImageTouchListener(this, holder));
				holder.imageFlipper
						.setOnClickListener(new SecondaryImageClickListener(this, holder));
			}

			// Same rebuild rule as the repost images, keyed by this post's own message id in
			// childIndex.
			if (!sameTags(holder.imageFlipper,
					item.getThumbnails())) {
				holder.imageFlipper.removeAllViews();
				ImageView imageView = null;

				for (int j = 0; j < item.getThumbnails().size(); j++) {
					imageView = new ImageView(convertView.getContext());
					imageView.setTag(item.getThumbnails().get(j));
					holder.imageFlipper.addView(imageView);
				}

				Long key = Long.valueOf(holder.item.getMessageId());
				int index;
				if (childIndex.get(key) == null) {
					index = 0;
				} else {
					index = ((Integer) childIndex.get(key)).intValue();
				}
				imageView = (ImageView) holder.imageFlipper.getChildAt(index);
				loadPreview(
						(String) item.getThumbnails()
								.get(index), imageView);

				if (preloadNextImage) {
					if (index + 1 < item.getThumbnails().size()) {
						preloadImage((String) item.getThumbnails().get(
								index + 1));
					}
				}
				Animation outAnimation = holder.imageFlipper.getOutAnimation();
				if (outAnimation != null) {
					outAnimation.setDuration(0);
				}

				holder.imageFlipper.setDisplayedChild(index);
				holder.imageFlipper.setVisibility(View.VISIBLE);
			}
		} else if (holder.imageFlipper != null) {
			holder.imageFlipper.removeAllViews();
			if (holder.imageFlipper.getVisibility() != View.GONE) {
				holder.imageFlipper.setVisibility(View.GONE);
			}
		}
		if (prefetchEnabled) {
			// Prefetches two rows ahead, so the images are cached before the row scrolls into
			// view.
			preloadThumbnails(pos + 2);
		}
		return convertView;
	}

}
