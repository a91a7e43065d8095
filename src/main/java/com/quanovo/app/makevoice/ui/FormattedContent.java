package com.quanovo.app.makevoice.ui;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;

import com.quanovo.app.makevoice.Application;
import com.quanovo.app.makevoice.R;
import com.quanovo.app.makevoice.datasource.FormattedData;
import com.quanovo.app.makevoice.display.TextDecorator;
import com.quanovo.app.makevoice.display.TimeFormatter;
import com.quanovo.app.makevoice.network.NetworkMonitor;
import com.quanovo.app.makevoice.settings.SettingsStore;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Data object with formatted texts
 */
public class FormattedContent extends FormattedData {
	
	/**
	 * Create data with a formatted data and reposted info
	 * @param data
	 * 		The base data
	 */
	public FormattedContent(FormattedData data, String userName, boolean repost) {
		// Must run first, since repostedItem and getUserName are read from the inherited data. A
		// set repostedItem is rewrapped with repost true and this item's user name as source, so
		// getRepost's cast holds.
		super(data);
		
		// build reposted content first
		if(repostedItem != null) 
			repostedItem = new FormattedContent(repostedItem, getUserName(), true);
		
		// The lists must exist before the build calls below add to them.
		spannableContents = new ArrayList();
		largeThumbnails = new ArrayList();
		smallThumbnails = new ArrayList();
		
		timeText = TimeFormatter.formatCreatedAt(data.getCreatedAt(),
				TimeFormatter.sourceDatePattern);
		
		// A list stays empty when thumbnailSizeKey returns null for its size.
		buildSmallThumbnails();
		buildLargeThumbnails();
		parseContent(userName, repost);
	}
	
	private void buildLargeThumbnails() {
        String key = thumbnailSizeKey(true);
        if (key != null) {
		    for(String url : (ArrayList<String>) getImageUrls()) {
		    	// Only the first "thumbnail" is replaced, e.g. "a/thumbnail/b.jpg" becomes
		    	// "a/large/b.jpg". Urls without it are added unchanged.
		    	url = url.replaceFirst("thumbnail", key);
		    	largeThumbnails.add(url);
		    }
        }
	}
	
	private void buildSmallThumbnails() {
        String key = thumbnailSizeKey(false);
        if (key != null) {
		    for(String url : (ArrayList<String>) getImageUrls()) {
		    	url = url.replaceFirst("thumbnail", key);
		    	smallThumbnails.add(url);
		    }
		}
	}
	
	/**
	 * Build spannable that is colored and has link
	 * @param content
	 * 		The text to process
     * @param sourceUserName
     *      Source user name, used to show in different color
     * @param appendUserName
	 * 	    color and link the leading user name if true
	 * @return
	 * 		The decorated text
	 */
	private SpannableStringBuilder buildSpannable(String content, String sourceUserName, boolean appendUserName) {
		SpannableStringBuilder builder = new SpannableStringBuilder(content);
		
		// get current user name and it's length
		if(appendUserName) {
			// The leading name ends at the first ASCII colon, or failing that at the full-width
			// one. Text without either gets no name span.
			int userNameLength = content.indexOf(":");
			if(userNameLength == -1) 
				userNameLength = content.indexOf("：");
			
			if(userNameLength != -1) {
				String userName = content.substring(0, userNameLength);
				// A name equal to sourceUserName, or to this item's own name when none is given,
				// gets the first color. Other names get the second. Both get a UserLinkSpan over
				// the same range.
				if((sourceUserName == null && userName.equals(getUserName())) ||
						(sourceUserName != null && userName.equals(sourceUserName)))
					builder.setSpan(new ForegroundColorSpan(0xFF8C6238), 0, userNameLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				else
					builder.setSpan(new ForegroundColorSpan(0xFF7DAD88), 0, userNameLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				
				UserLinkSpan spanToLink = new UserLinkSpan(this, userName);
				builder.setSpan(spanToLink, 0, userNameLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		
		// find links and set colors
		int style = 31;
		// Sizes follow the user's font scale. E.g. a font size resource of 15 gives 16, which at
		// scaledDensity 2.0 becomes 32 px.
		int emojiSize = (int)(emojiLength * TextDecorator.scaledDensity);
		int iconWidth = (int)(linkIconLength * TextDecorator.scaledDensity);
		int iconHeight = (int)(linkIconHeight * TextDecorator.scaledDensity);
		return TextDecorator.decorate(builder, emojiSize, iconWidth, iconHeight, style);
	}
	
	/**
	 * Get content in the text, to filter out reposted user names at the beginning
	 * @param value
	 * 		The value to check
	 * @return
	 * 		The text after the first colon, or the value itself if it has none
	 */
	private String stripUserName(String value) {
		// Returns the text after the first colon, ASCII else full-width, e.g. "bob: hi" gives "
		// hi". Text with no colon comes back unchanged.
		String content = value;
		// remove user names at the beginning if exists
		int userNameLength = value.indexOf(":");
		if(userNameLength == -1) 
			userNameLength = value.indexOf("：");
		if(userNameLength != -1) {
			try {
				content = value.substring(userNameLength + 1);
			} catch(IndexOutOfBoundsException ex) {
				Log.v("UIFormattedData", "catched IndexOutOfBoundsException");
			}
		}
		
		return content;
	}

    /**
     * Get the size key that replaces "thumbnail" in image urls
     * @param isLargeThumbnail
     *      Whether the large size is wanted
     * @return
     *      The size key, null if no image of that size exists
     */
    private String thumbnailSizeKey(boolean isLargeThumbnail) {
        String key = null;
        // Large needs getLanguage to be non-null. Otherwise, even when large was asked for, a
        // non-null getTag yields "bmiddle". Neither set gives null.
        if (isLargeThumbnail && getOriginalPic() != null) {
            key = "large";
        } else if (getMiddlePic() != null) {
            key = "bmiddle";
        }
        return key;
    }

	/**
	 * Build span list for given texts and images
	 */
	private void parseContent(String userName, boolean repost) {
		ArrayList texts = getTexts();
		
		int count = texts.size();
		for(int i = 0; i < count; i++) {
			String content = (String)texts.get(i);
			boolean showUserName = hasRepostedTexts() || repost;
			
			// strip the user name from the last text when not in time order
			// and a reposted item exists
			if(!SettingsStore.isTimeOrder() && !repost && getRepost() != null && i + 1 == count) {
				content = stripUserName(content);
				if(content == null) 
					return;
				showUserName = false;
				
				// remove spaces in this item
				content = content.replaceAll(" ", "");
				if(content.isEmpty()) 
					return;
			}
			
			// create span for content and add it to list
			spannableContents.add(buildSpannable(content, userName, showUserName));
		}
	}
	
	/**
	 * Get the spannable content list
	 * @return
	 * 		The span list
	 */
	public ArrayList getSpannableContents() {
		return spannableContents;
	}
	
	/**
	 * Get thumbnail urls
	 * @return
	 * 		The url list
	 */
	public ArrayList getThumbnails() {
		ArrayList list = null;
		// Quality 0 is always large, 1 is large on Wi-Fi and small otherwise, 2 is always small.
		// Any other value returns null.
		switch(SettingsStore.getImageQuality()) {
		case 0:
			list = largeThumbnails;
			break;
		case 1:
			if(NetworkMonitor.isWifi())
				list = largeThumbnails;
			else
				list = smallThumbnails;
			break;
		case 2:
			list = smallThumbnails;
			break;
		}
		
		return list;
	}
	
	/**
	 * Get thumbnail urls
	 * @return
	 * 		The url list
	 */
	public ArrayList getLargeThumbnails() {
		return largeThumbnails;
	}

	/**
	 * @see com.quanovo.app.makevoice.datasource.FormattedData#getRepostedItem()
	 */
	@Override
	public FormattedData getRepostedItem() {
		return getRepost();
	}
	
	/**
	 * Get reposted item
	 * @return
	 * 		The reposted item, null if no repost item exists.
	 */
	public FormattedContent getRepost() {
		// The cast holds because the constructor rewraps any reposted item as FormattedContent.
		return (FormattedContent)repostedItem;
	}
	
	/**
	 * Get time text to display
	 */
	public String getTimeText() {
		return timeText;
	}

	/**
	 * Emoji size and link icon height: both are the content font size resource plus one.
	 */
	private static final int emojiLength = Application.getAppResources().getInteger(
			R.integer.content_text_font_size) + 1;
	
	private static final int linkIconHeight = Application.getAppResources().getInteger(
			R.integer.content_text_font_size) + 1;
	
	/**
	 * Width of weibo link icon
	 */
	private static final int linkIconLength = Application.getAppResources().getInteger(
			R.integer.content_link_icon_length);

	/**
	 * String map for emoji
	 */
	private static HashMap emojiMap = new HashMap();
	static {
		String[] stringMap = Application.getAppResources().getStringArray(
				R.array.weibo_emoji_map);

		for(String value : stringMap) {
			// Splits at the first "|" only, so "a|b|c" maps key "a" to value "b|c".
			String[] pair = value.split("\\|", 2);
			emojiMap.put(pair[0], pair[1]);
		}
	}

	/**
	 * Time text to display
	 */
	private String timeText = "--:--";

	// spannable content
	private ArrayList spannableContents;
	
	// large image urls
	private ArrayList largeThumbnails;
	
	// small image urls
	private ArrayList smallThumbnails;
}
