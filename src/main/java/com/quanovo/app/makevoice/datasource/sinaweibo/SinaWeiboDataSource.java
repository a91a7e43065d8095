package com.quanovo.app.makevoice.datasource.sinaweibo;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;

import com.quanovo.app.makevoice.Application;
import com.quanovo.app.makevoice.datasource.CommentData;
import com.quanovo.app.makevoice.datasource.CommentListener;
import com.quanovo.app.makevoice.datasource.CommentPostCallback;
import com.quanovo.app.makevoice.datasource.DataSource;
import com.quanovo.app.makevoice.datasource.FetchCallback;
import com.quanovo.app.makevoice.datasource.FormattedData;
import com.quanovo.app.makevoice.datasource.PostCallback;
import com.quanovo.app.makevoice.display.TextSeparators;
import com.sina.weibo.sdk.d.a.a;
import com.sina.weibo.sdk.d.a.e;
import com.sina.weibo.sdk.d.b;
import com.sina.weibo.sdk.d.c;
import com.sina.weibo.sdk.e.f;
import com.sina.weibo.sdk.net.RequestListener;

import java.util.ArrayList;

public class SinaWeiboDataSource extends DataSource {

    private static final String TAG = "SinaWBDS";

    private static final boolean DBG = false;

    private static final String PROFILE_PREFIX = "http://weibo.com/";

    private c mStatusesAPI;
    private b mCommentsAPI;
    private com.sina.weibo.sdk.b.b mAccessToken;
    int mSequenceNum;

    FetchCallback mOnDataFetchedListener;
    CommentPostCallback mOnCommentPostedListener;
    CommentListener mOnCommentLoadedListener;
    PostCallback mOnDataPostedListener;
    PostCallback mOnDataRePostedListener;

    private Context mContext;

    /**
     * Maps a server error code string to a small category: 1 to 6, or -1 when nothing matches. The
     * first checks need an exact match, but the later ones use endsWith, so any longer string
     * ending in those digits also matches. The first matching branch wins. A null code throws a
     * NullPointerException.
     */
    final int convertErrorCode(String code) {
	int result = -1;

	if (code.equals("21301")) {
	    result = 1;
	} else if (code.equals("21327") || code.equals("21332")) {
	    result = 2;
	} else if (code.equals("20101")) {
	    result = 3;
	} else if (code.endsWith("20111") || code.endsWith("20019")
		|| code.endsWith("20017")) {
	    result = 4;
	} else if (code.endsWith("20016")) {
	    result = 5;
	} else if (code.endsWith("10022") || code.endsWith("10023")
		|| code.endsWith("10024")) {
	    result = 6;
	}

	return result;
    }

    /**
     * To filter some redundant text.
     * 
     * @param text
     *            original text
     * @param type
     *            edit mode
     * @return the filtered text
     */
    private String filterContent(String text, int mode) {
	String result = text;
	// replaceAll treats each mark's text as a regular expression, not as a literal string.
	// Separators are removed in every mode, before any mode-specific handling.
	result = result.replaceAll(TextSeparators.SEPARATOR.toString(), "");
	// mode 2 is the play mode
	if (mode == 2) {
	    result = result.replaceAll(TextSeparators.PAUSE_MARK.toString(), "。");
	    result = result.replaceAll(TextSeparators.BREAK_MARK.toString(), "。");
	    result = result.replaceAll(TextSeparators.HIDDEN_MARK.toString(), "");
	    result = result.replaceAll(TextSeparators.SKIPPED_MARK.toString(), "");

	    // For an empty result, lastIndex is -1 and both lastIndexOf calls also return -1, so no
	    // "。" is appended. For example, "abc" becomes "abc。", while "abc." is left as it is.
	    int lastIndex = result.length() - 1;
	    if (result.lastIndexOf("。") != lastIndex
		    && result.lastIndexOf(".") != lastIndex) {
		result += "。";
	    }
	}

	return result;
    }

    /**
     * This function will format data returned from server, binding message with
     * user name and make it as a unit. We will get a list contains data we want
     * to display, then just a look in to the list to retrieving for display.
     * 
     * @param statuses
     *            data get from server
     * @return a list of formatted data; the text list of each item holds units
     *         such as {SEPARATOR} + {USERNAME} + {COLON} + {TEXT}.
     */
    final ArrayList formatStatusToData(ArrayList statuses) {
	// Each status produces exactly one item, in the same order as the input.
	ArrayList result = new ArrayList();

	for (Object object : statuses) {
	    e status = (e) object;
	    FormattedData repostedData = null;

	    boolean verified = false;
	    String userId = "";
	    String userName = "";
	    String profileImageUrl = "";
	    String avatarLargeUrl = "";
	    String avatarHdUrl = "";
	    String profileUrl = "";
	    String source = "";
	    String content;

	    e retweetedStatus = status.q;
	    if (retweetedStatus != null) {

		if (retweetedStatus.p != null) {
		    verified = retweetedStatus.p.w;
		    userId = retweetedStatus.p.a;
		    userName = retweetedStatus.p.c;
		    profileImageUrl = retweetedStatus.p.j;
		    avatarLargeUrl = retweetedStatus.p.A;
		    avatarHdUrl = retweetedStatus.p.B;
		    profileUrl = PROFILE_PREFIX + retweetedStatus.p.k;
		    content = TextSeparators.SEPARATOR.toString() + userName + ":"
			    + retweetedStatus.e;
		    source = Html.fromHtml(retweetedStatus.f).toString();
		    if (source.contains("weibo.com")) {
			source = source.replace("weibo.com", "");
		    }
		} else {
		    content = TextSeparators.SEPARATOR.toString() + ""
			    + retweetedStatus.e;
		}

		// The nested item is built with a null repost of its own, so only one level of retweet is
		// kept.
		repostedData = new FormattedData(verified, retweetedStatus.t,
			retweetedStatus.r, userId, retweetedStatus.b,
			userName, profileImageUrl, avatarLargeUrl, avatarHdUrl, profileUrl, userName,
			source, formatTextToList(content),
			retweetedStatus.s, retweetedStatus.a,
			retweetedStatus.l, retweetedStatus.m,
			retweetedStatus.n, retweetedStatus.w, null);
	    }

	    // The author fields are reset, so an outer status with no author keeps none of the
	    // retweeted author's.
	    verified = false;
	    userId = "";
	    userName = "";
	    profileImageUrl = "";
	    avatarLargeUrl = "";
	    avatarHdUrl = "";
	    profileUrl = "";
	    source = "";
	    if (status.p != null) {
		verified = status.p.w;
		userId = status.p.a;
		userName = status.p.c;
		profileImageUrl = status.p.j;
		avatarLargeUrl = status.p.A;
		avatarHdUrl = status.p.B;
		profileUrl = PROFILE_PREFIX + status.p.k;
		content = TextSeparators.SEPARATOR.toString() + userName + ":"
			+ status.e;
		source = Html.fromHtml(status.f).toString();
		if (source.contains("weibo.com")) {
		    source = source.replace("weibo.com", "");
		}
	    } else {
		content = TextSeparators.SEPARATOR.toString() + "" + status.e;
	    }

	    result.add(new FormattedData(verified, status.t, status.r,
		    userId, status.b, userName, profileImageUrl, avatarLargeUrl, avatarHdUrl,
		    profileUrl, userName, source, formatTextToList(content),
		    status.s, status.a, status.l, status.m, status.n,
		    status.w, repostedData));
	}
	return result;
    }

    /**
     * This will split the text, with each unit contains one original text of
     * microblog or only commitment message.
     * 
     * @param content
     *            display text, it may contains original text and commitment,
     *            such as
     *            {original text}_{spacer}_{user name}_{COLON}_{commitment}
     * @return the split units in reverse order, or null if content is null
     */
    private ArrayList formatTextToList(String content) {
	ArrayList result = null;

	if (content != null) {
	    result = new ArrayList();
	    String[] dataArray = content.split(TextSeparators.SEPARATOR.toString());
	    int length = dataArray.length;
	    // Piece 0, the text before the first separator, is skipped. Each remaining piece gets its
	    // separator back, and the pieces are added from last to first. For example,
	    // SEP+"a"+SEP+"b" gives [SEP+"b", SEP+"a"].
	    for (int i = length; i > 1; i--) {
		result.add(TextSeparators.SEPARATOR + dataArray[i - 1]);
	    }
	}

	return result;
    }

    public SinaWeiboDataSource(String name) {
	super(name);
	mContext = Application.getInstance();
	// The token is read once here and the same instance is handed to both API objects.
	mAccessToken = SinaWeiboAccessTokenKeeper.readAccessToken(mContext);
	mStatusesAPI = new c(mContext, Constants.APP_KEY, mAccessToken);
	mCommentsAPI = new b(mContext, Constants.APP_KEY, mAccessToken);
    }

    /**
     * A new listener is made per request, but it still reports through the shared
     * mOnCommentLoadedListener field.
     */
    private RequestListener getFetchCommentListener() {
	return new RequestListener() {

	    @Override
	    public void onComplete(String response) {
		if (!TextUtils.isEmpty(response)) {
		    ArrayList comments = new ArrayList();

		    com.sina.weibo.sdk.d.a.b commentResponses = com.sina.weibo.sdk.d.a.b
			    .a(response);
		    if (commentResponses != null && commentResponses.d > 0
			    && commentResponses.a_3 != null) {
			String commentText;
			for (a comment : (ArrayList<a>) commentResponses.a_3) {
			    if (comment.e_3 != null) {
				boolean verified = comment.e_3.w;
				String userName = comment.e_3.c;
				String profileImageUrl = comment.e_3.j;
				String avatarLargeUrl = comment.e_3.A;
				String avatarHdUrl = comment.e_3.B;
				String profileUrl = comment.e_3.k;
				String replyTo = "";
				if (comment.h != null) {
				    replyTo = comment.h.b;
				}
				commentText = comment.d;
				profileUrl = PROFILE_PREFIX + profileUrl;
				comments.add(new CommentData(verified, comment.b,
					comment.g_3, comment.f, comment.a,
					comment.c, null, replyTo, Html
						.fromHtml(commentText).toString(),
					userName, profileImageUrl, avatarLargeUrl, avatarHdUrl, profileUrl));
			    }
			}
		    }
		    mOnCommentLoadedListener.onResult(comments);
		} else {
		    mOnCommentLoadedListener.onError("response empty string",
			    -1);
		}
	    }

	    @Override
	    public void onWeiboException(com.sina.weibo.sdk.c.c e) {
		com.sina.weibo.sdk.d.a.c errInfo = com.sina.weibo.sdk.d.a.c.a(e
			.getMessage());
		mOnCommentLoadedListener.onError(errInfo.toString(),
			convertErrorCode(errInfo.b));
	    }
	};
    }

    private RequestListener mFetchDataListener = new RequestListener() {

	@Override
	public void onComplete(String response) {
	    // A null or empty response fires no callback at all.
	    if (!TextUtils.isEmpty(response)) {
		f.b(TAG, response);
		// A response starting with {"statuses" is a status list,
		// otherwise this will be an error message.
		if (response.startsWith("{\"statuses\"")) {
		    com.sina.weibo.sdk.d.a.f statusList = com.sina.weibo.sdk.d.a.f
			    .a(response);
		    // If this check fails, no callback is invoked. An empty list is still delivered.
		    if (statusList != null && statusList.a != null) {
			mOnDataFetchedListener.onDataFetched(getDataSourceName(),
				formatStatusToData(statusList.a), mSequenceNum);
		    }
		} else {
		    mOnDataFetchedListener.onException(response, -1, mSequenceNum);
		}
	    }
	}

	@Override
	public void onWeiboException(com.sina.weibo.sdk.c.c e) {
	    // The exception message is parsed, and the parsed code is mapped through convertErrorCode.
	    Log.e(TAG, "Error: " + e.getMessage());
	    com.sina.weibo.sdk.d.a.c errInfo =
		com.sina.weibo.sdk.d.a.c.a(e.getMessage());
	    Log.e(TAG, "info: " + errInfo.a + ", error code: " + errInfo.b);
	    mOnDataFetchedListener.onException(errInfo.toString(),
					       convertErrorCode(errInfo.b), mSequenceNum);
	}
    };

    private RequestListener mPostDataListener = new RequestListener() {

	@Override
	public void onComplete(String response) {
	    if (!TextUtils.isEmpty(response)) {
		f.b(TAG, response);
		// A response starting with {"created_at" is the created
		// status, otherwise this will be an error message.
		if (response.startsWith("{\"created_at\"")) {
		    e status = e.a(response);
		    mOnDataPostedListener.onSuccess(status.b);
		} else {
		    mOnDataPostedListener.onError(response, -1);
		}
	    }
	}

	@Override
	public void onWeiboException(com.sina.weibo.sdk.c.c e) {
	    com.sina.weibo.sdk.d.a.c errInfo =
		com.sina.weibo.sdk.d.a.c.a(e.getMessage());
	    mOnDataPostedListener.onError(errInfo.toString(),
					  convertErrorCode(errInfo.b));
	}
    };

    private RequestListener mPostCommentListener = new RequestListener() {

	@Override
	public void onComplete(String response) {
	    if (!TextUtils.isEmpty(response)) {
		f.b(TAG, response);
		if (response.startsWith("{\"created_at\"")) {
		    e status = e.a(response);
		    mOnCommentPostedListener.onSuccess(status.b);
		} else {
		    mOnCommentPostedListener.onError(response, -1);
		}
	    }
	}

	@Override
	public void onWeiboException(com.sina.weibo.sdk.c.c e) {
	    com.sina.weibo.sdk.d.a.c errInfo =
		com.sina.weibo.sdk.d.a.c.a(e.getMessage());
	    mOnCommentPostedListener.onError(errInfo.toString(),
					     convertErrorCode(errInfo.b));
	}

    };

    private RequestListener getRepostDataListener() {
	return new RequestListener() {

	    @Override
	    public void onComplete(String response) {
		if (!TextUtils.isEmpty(response)) {
		    f.b(TAG, response);
		    // A response starting with {"created_at" is the created
		    // status, otherwise this will be an error message.
		    if (response.startsWith("{\"created_at\"")) {
			e status = e.a(response);
			mOnDataRePostedListener.onSuccess(status.b);
		    } else {
			mOnDataRePostedListener.onError(response, -1);
		    }
		}
	    }

	    @Override
	    public void onWeiboException(com.sina.weibo.sdk.c.c e) {
		com.sina.weibo.sdk.d.a.c errInfo =
		    com.sina.weibo.sdk.d.a.c.a(e.getMessage());
		mOnDataRePostedListener.onError(errInfo.toString(),
						convertErrorCode(errInfo.b));
	    }
	};
    }

    /*
     * Override Functions
     */

    @Override
    public boolean sendFetchRequest(long sinceId, long maxId, int count,
	    int page, int sequenceNum, FetchCallback callback) {
	// The callback and sequence number live in shared fields. A second fetch sent before the first
	// response arrives replaces them, so both responses reach the newer callback with the newer
	// sequence number.
	mSequenceNum = sequenceNum;
	mOnDataFetchedListener = callback;
	// One more status than count is asked for: an answer below maxId starts with the status at
	// maxId itself.
	mStatusesAPI.a(sinceId, maxId, count + 1, page, false, 0, false,
		mFetchDataListener);
	return true;
    }

    @Override
    public boolean postComment(String content, long microblogId,
	    boolean isCommentRetweet, CommentPostCallback callback) {
	mOnCommentPostedListener = callback;
	mCommentsAPI
		.a(content, microblogId, isCommentRetweet, mPostCommentListener);
	return true;
    }

    @Override
    public boolean getComment(long microblogId, long sinceId, long maxId,
	    int count, int page, CommentListener callback) {
	mOnCommentLoadedListener = callback;
	mCommentsAPI.a(microblogId, sinceId, maxId, count + 1, page, 0,
		getFetchCommentListener());
	return true;
    }

    @Override
    public boolean repost(long microblogId, String content,
	    boolean isCommentRetweet, PostCallback callback) {
	mOnDataRePostedListener = callback;
	mStatusesAPI.a(microblogId, content, isCommentRetweet,
		getRepostDataListener());
	return true;
    }

    @Override
    public boolean postContent(String content, String lat, String lon,
	    PostCallback callback) {
	mOnDataPostedListener = callback;
	mStatusesAPI.a(content, lat, lon, mPostDataListener);
	return true;
    }

    @Override
    public void updateAccessToken() {
	com.sina.weibo.sdk.b.b storedToken =
	    SinaWeiboAccessTokenKeeper.readAccessToken(mContext);
	// The values are updated on the existing token object in place. The field keeps the instance
	// that was handed to both API objects at construction.
	mAccessToken.a(storedToken.b());
	mAccessToken.b(storedToken.c());
	mAccessToken.a(storedToken.d());
    }

    /*
     * convert data
     */
    @Override
    public ArrayList convertDataByType(int mode, ArrayList data) {
	// Any mode other than 1 or 2 returns an empty list.
	ArrayList result = new ArrayList();

	// mode 2: play, mode 1: read
	if (mode == 2) {
	    for (Object object : data) {
		// Items are copied before being changed, and the copies are what get returned.
		FormattedData item = new FormattedData((FormattedData) object);

		ArrayList displayText = item.getTexts();
		if (displayText != null && displayText.size() != 0) {
		    StringBuffer buffer = new StringBuffer();

		    FormattedData retweetedItem = item.getRepostedItem();
		    if (retweetedItem != null) {
			// for retweeted
			String retweetedText =
			    (String) retweetedItem.getTexts().get(0);
			buffer.append(retweetedItem.getUserName())
				.append("发布原微博：")
				.append(filterContent(retweetedText, mode));
			buffer.append("对此，");
		    }

		    buffer.append(makePlayContent(item.getUserName(), displayText));

		    // In play mode the whole item collapses to a single spoken string.
		    displayText.clear();
		    displayText.add(buffer.toString());
		    item.setTexts(displayText);
		}
		result.add(item);
	    }
	} else if (mode == 1) {
	    for (Object object : data) {
		FormattedData item = new FormattedData((FormattedData) object);

		FormattedData retweetedItem = item.getRepostedItem();

		if (retweetedItem != null) {
		    ArrayList retweetedContentList = retweetedItem.getTexts();
		    // This assumes the retweeted item has at least one unit.
		    retweetedContentList.set(0, filterContent((String)
						      retweetedContentList.get(0), mode));
		}

		ArrayList contentList = item.getTexts();
		if (contentList != null) {
		    int index = 0;
		    for (index = 0; index < contentList.size(); index++) {
			contentList.set(index, filterContent(
					    (String)contentList.get(index), mode));
		    }
		    String text = (String) contentList.get(0);
		    // A name is stripped only when the item is not a retweet and has exactly one unit. For
		    // example, poster "Ann" with "Ann:hi" gives "hi". With no colon, substring(0, -1)
		    // throws and is ignored, so the text stays as it is. The length check keeps the result
		    // from becoming empty.
		    if (retweetedItem == null && text != null && contentList.size() == 1) {
			String userName = null;
			int colonIndex = text.indexOf(":");
			try {
			    userName = text.substring(0, colonIndex);
			} catch (IndexOutOfBoundsException e) {
			}

			// drop the poster's own name in front of the message
			if ((userName != null)
				&& userName.equals(item.getUserName())
				&& text.length() > colonIndex + 1) {
			    contentList.set(0, text.substring(colonIndex + 1));
			}
		    }
		}

		result.add(item);
	    }
	}

	return result;
    }

    /*
     * functions relate to play content process
     */
    private String makePlayContent(final String posterName, ArrayList data) {
	StringBuilder buffer = new StringBuilder();
	/*
	 * The last item of data holds the poster's own text, it will be
	 * prefixed with the poster's name and an operator
	 */
	int lastIndex = data.size() - 1;
	// lastContent is the text after the first ":", or the whole unit when it has none; the
	// colon is put back after the operator.
	String lastContent = (String) data.get(lastIndex);

	int colonIndex = lastContent.indexOf(":");
	lastContent = lastContent.substring(colonIndex + 1);

	String operator = "";
	if (!lastContent.startsWith("回复@")) {
	    // "说" is used when the poster's text is the only unit, and "回复" when other units come
	    // before it.
	    if (lastIndex == 0) {
		operator = "说";
	    } else {
		operator = "回复";
	    }
	}
	// For example, "Ann" with the single unit SEP+"Ann:hello" becomes "Ann说:hello", and after
	// filtering "Ann说:hello。".
	buffer.append(posterName).append(operator).append(":").append(lastContent);

	data.set(lastIndex, new String(buffer.toString()));

	buffer.setLength(0);
	for (Object object : data) {
	    String content = (String) object;
	    // Add filter function to remove useless text
	    content = filterContent(content, 2);

	    colonIndex = content.indexOf(":");
	    if (colonIndex == -1) {
		// Falls back to the full-width colon when no ASCII colon is present.
		colonIndex = content.indexOf("：");
	    }
	    // The unit as given still starts with its separator; the filtered content does not.
	    if (((String) object).startsWith(TextSeparators.SEPARATOR
				   .toString())
		    && colonIndex != -1) {
		// if we find out a separator here, we should change it to
		// operator
		try {
		    if (!content.substring(colonIndex + 1).startsWith("回复@")) {
			content = new StringBuilder(content)
				.insert(colonIndex, "转发").toString();
		    }
		} catch (IndexOutOfBoundsException e) {
		}
	    } else {
		// A unit that filters down to blank, such as a bare separator, is spoken as "转发" instead
		// of being dropped.
		if (content.trim().isEmpty()) {
		    content = "转发";
		}
	    }
	    buffer.append(content);
	}

	return buffer.toString();
    }

}
