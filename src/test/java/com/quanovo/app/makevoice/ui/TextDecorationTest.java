/*
 * Robolectric tests of how timeline rows decorate status text. Emoji and links get image spans,
 * and links, mentions and topics get clickable spans. A tap on a link, a mention or a topic opens
 * the browser, opens a profile or shows a toast. rowText finds a TextView on a row's first text
 * page, and tap touches that view's first character and returns the intent the app started, or
 * null. spans lists the text each span of a type covers, and sorted puts those texts in the order
 * they appear.
 */
package com.quanovo.app.makevoice.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanovo.app.makevoice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TextDecorationTest extends DisplayTestBase {

    /**
     * Takes page 0 of the row's content_text_flipper and then the TextView at index within that
     * page, 0 by default; index 1 reaches the next text of a repost chain on that page.
     */
    TextView rowText(int pos, int... index) {
        return (TextView) ((ViewGroup) ((ViewGroup) row(pos).findViewById(R.id.content_text_flipper)).getChildAt(0))
                .getChildAt(index.length > 0 ? index[0] : 0);
    }

    /** Taps the start of a row's text and returns the activity that the tap started, if any. */
    Intent tap(int pos, int... index) {
        TextView text = rowText(pos, index);
        float y = text.getTotalPaddingTop() + text.getLayout().getLineBottom(0) / 2f;
        assertTrue(gesture(text, text.getTotalPaddingLeft() + 1, y, text.getTotalPaddingLeft() + 1, y));
        // The same point for down and up makes a tap; getNextStartedActivity takes the intent off
        // the queue and returns null if the tap started nothing, as the topic tap expects.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * For every span of the given type anywhere in the text, collects the substring it covers, in
     * the order getSpans returns them.
     */
    static List<String> spans(TextView view, Class<?> type) {
        Spanned text = (Spanned) view.getText();
        List<String> found = new ArrayList<>();
        for (Object span : text.getSpans(0, text.length(), type)) {
            found.add(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString());
        }
        return found;
    }

    /** Issue 4, done-when 4: a link shows the link icon and opens the browser on it, which resumes and keeps the page over a stop (issue 14, finds 11 and 16); @name (and a name in a repost chain) opens the profile the service names; a topic shows string_not_support_topic_search. */
    @Test
    public void tapsOnLinkMentionAndTopic() throws Exception {
        // Rows show newest first, so row 0 is weibo_user's repost, row 1 the link, row 2 the
        // mention and row 3 the topic.
        post("alice", "#garden#");
        post("alice", "@bob");
        long link = post("alice", "http://example.com/page?a=1");
        repost("weibo_user", link, "yes//@bob:no");
        open(4);
        // The chain part "@bob:no" is the second TextView on the repost row's page, and tapping it
        // opens bob's profile.
        assertEquals("bob", tap(0, 1).getStringExtra("request_screen_name"));

        // A single image span covers the whole URL, and its drawable comes from link_icon.
        assertEquals(List.of("http://example.com/page?a=1"), spans(rowText(1), ImageSpan.class));
        assertEquals(R.drawable.link_icon, shadowOf(((ImageSpan) ((Spanned) rowText(1).getText())
                .getSpans(0, 1, ImageSpan.class)[0]).getDrawable()).getCreatedFromResId());
        Intent url = tap(1);
        assertEquals("http://example.com/page?a=1", url.getStringExtra("url_to_load"));
        ActivityController<WebViewBrowserActivity> browser = Robolectric.buildActivity(WebViewBrowserActivity.class, url).setup();
        assertEquals("http://example.com/page?a=1", shadowOf(browser.get().webView).getLastLoadedUrl());
        // A full pause, stop, restart and resume cycle must resume the WebView and leave the same
        // URL loaded.
        browser.pause().stop().restart().start().resume();
        assertTrue(shadowOf(browser.get().webView).wasOnResumeCalled());
        assertEquals("http://example.com/page?a=1", shadowOf(browser.get().webView).getLastLoadedUrl());

        Intent mention = tap(2);
        assertEquals("bob", mention.getStringExtra("request_screen_name"));
        // A mention intent carries only the screen name; the browser resolves it through the
        // service and loads that user's weibo.com page, titled with the name.
        assertNull(mention.getStringExtra("url_to_load"));
        WebViewBrowserActivity profile = Robolectric.buildActivity(WebViewBrowserActivity.class, mention).setup().get();
        waitFor(() -> ("http://weibo.com/u/" + bob.id).equals(shadowOf(profile.webView).getLastLoadedUrl()));
        assertEquals("bob", profile.titleView.getText().toString());

        // A topic tap starts no activity and only shows the not-supported toast.
        assertNull(tap(3));
        assertEquals(activity.getString(R.string.string_not_support_topic_search), ShadowToast.getTextOfLatestToast());
    }

    /** Issue 4, done-when 4 (TextDecorator and TextSeparators' patterns): known [emoji] and unicode emoji become image spans; links, mentions and topics end where the patterns say. */
    @Test
    public void emojiBecomeImageSpansAndPatternsEndRight() throws Exception {
        // The text mixes a bracketed emoji name, escaped emoji, an unknown bracket name, a link
        // that runs into Chinese text, a mention holding an underscore, a digit and a hyphen, and
        // a topic.
        post("alice", "[哈哈]\uD83D\uDE04\u2600[nope]\uD83D\uDE00 看http://t.cn/a中文@bob_1-x:hi#话题#");
        open(1);
        TextView text = rowText(0);
        // Decoration adds spans only, so the shown characters equal the posted text.
        assertEquals("[哈哈]\uD83D\uDE04\u2600[nope]\uD83D\uDE00 看http://t.cn/a中文@bob_1-x:hi#话题#", text.getText().toString());
        // [哈哈] and the first two escaped emoji become image spans while [nope] and the last escape
        // stay plain; the link ends at "a" before 中文 and appears in both span lists.
        assertEquals(List.of("[哈哈]", "\uD83D\uDE04", "\u2600", "http://t.cn/a"), sorted(spans(text, ImageSpan.class), text));
        // The mention stops at the colon and the topic keeps both hash signs.
        assertEquals(List.of("http://t.cn/a", "@bob_1-x", "#话题#"), sorted(spans(text, ClickableSpan.class), text));
    }

    static List<String> sorted(List<String> found, TextView view) {
        String text = view.getText().toString();
        found.sort((a, b) -> text.indexOf(a) - text.indexOf(b));
        return found;
    }
}
