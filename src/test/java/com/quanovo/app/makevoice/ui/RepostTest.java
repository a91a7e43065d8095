/*
 * Robolectric tests of the repost screen that a timeline row's repost button opens. They check
 * what the screen prefills and quotes, and what a send stores on the service and reports as a
 * notification. They also check that a lapsed token on send, from the comment, repost or post
 * screen, ends in the sign-in screen. Each test seeds statuses with post and repost, opens the
 * timeline with timeline(count) and follows started intents with next. Results are read back from
 * weibo_user's home timeline and comment lists through list, and failedToSignIn holds the checks
 * that every failed send shares.
 */
package com.quanovo.app.makevoice.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.quanovo.app.makevoice.R;
import com.quanovo.app.makevoice.datasource.sinaweibo.SinaWeiboAuthActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RepostTest extends ScreenTestBase {

    /**
     * Clicks the repost control of the row at this child position of the ListView and builds the
     * activity that click started; the child position matches the row index here only because
     * timeline waits until every row has a child view.
     */
    private static DefaultRepostActivity openFromRow(DefaultDisplayActivity display, int row) {
        display.getListView().getChildAt(row).findViewById(R.id.content_repost).performClick();
        return next(display, DefaultRepostActivity.class);
    }

    /**
     * The first status in weibo_user's home timeline; callers read it only after the send's
     * notification has appeared, so index 0 is the repost that was just sent.
     */
    private JSONObject newest() throws Exception {
        return list("/2/statuses/home_timeline.json", "statuses").getJSONObject(0);
    }

    /** Issue 5, Done 2: a plain row's repost button quotes it; sending with the checkbox ticked reposts, comments and notifies. */
    @Test
    public void repostPlainRowWithComment() throws Exception {
        // The original's id is kept so the repost's retweeted_status and the comment list can be
        // matched against it.
        long original = post("alice", "plain words");
        DefaultRepostActivity screen = openFromRow(timeline(1), 0);
        assertEquals("alice", text(screen, R.id.repost_original_post_title));
        assertEquals("plain words", text(screen, R.id.repost_original_post));
        // A plain row has no repost chain, so nothing is prefilled; compare the chain prefill
        // checked in repostOfRepostRowPrefillsChain.
        assertEquals("", screen.editor.getText().toString());
        screen.findViewById(R.id.repost_add_comment_checkbox).performClick();
        screen.editor.setText("look");
        shadowOf(screen).clickMenuItem(R.id.action_send);
        // The screen finishes as soon as send is pressed; the outcome arrives later as a
        // notification, so the test polls for it.
        assertTrue(screen.isFinishing());
        waitFor(() -> !notifications().isEmpty());
        assertEquals(List.of(string(R.string.post_item_succeeded)), notifications());
        JSONObject repost = newest();
        // The repost is made by the signed-in account, not by the author of the quoted row.
        assertEquals("weibo_user", repost.getJSONObject("user").getString("screen_name"));
        assertEquals("look", repost.getString("text"));
        assertEquals(original, repost.getJSONObject("retweeted_status").getLong("id"));
        // Comments are listed on the original's id, so the comment lands on the quoted status and
        // not on the new repost.
        JSONArray comments = list("/2/comments/show.json", "comments", "id", "" + original);
        assertEquals(1, comments.length());
        assertEquals("look", comments.getJSONObject(0).getString("text"));
    }

    /** Issue 5, Done 2: a repost row prefills the chain and quotes the original; the editor warns at and past the limit. */
    @Test
    public void repostOfRepostRowPrefillsChain() throws Exception {
        long original = post("alice", "spring is here");
        // bob's repost becomes row 0, the newest, and the original becomes row 1, which is why the
        // timeline waits for two rows.
        long bobs = repost("bob", original, "wow");
        DefaultDisplayActivity display = timeline(2);
        DefaultRepostActivity screen = openFromRow(display, 0);
        // From a repost row the editor starts with "//@", the reposter's name, ":" and their text,
        // so a new send continues the chain; the quote still shows the original's author.
        assertEquals("//@bob:wow", screen.editor.getText().toString());
        assertEquals("alice", text(screen, R.id.repost_original_post_title));
        assertEquals("alice:spring is here", text(screen, R.id.repost_original_post));
        shadowOf(screen).clickMenuItem(R.id.action_send);
        waitFor(() -> !notifications().isEmpty());
        JSONObject repost = newest();
        // The sent repost points at alice's original, not at bob's repost, and no comment is made
        // on bob's status because the box was left unticked.
        assertEquals("//@bob:wow", repost.getString("text"));
        assertEquals(original, repost.getJSONObject("retweeted_status").getLong("id"));
        assertEquals(0, list("/2/comments/show.json", "comments", "id", "" + bobs).length());

        // A second repost screen from the other row gives a fresh editor for the length checks.
        DefaultRepostActivity again = openFromRow(display, 1);
        // Clears earlier toasts so that assertNull below sees only what the 139-character text
        // causes.
        ShadowToast.reset();
        // With 139 characters there is no toast; the 140th character gives reach_max_length and
        // the 141st gives char_out_of_limit, so reaching the limit and passing it warn
        // differently.
        again.editor.setText("x".repeat(139));
        assertNull(ShadowToast.getLatestToast());
        again.editor.append("x");
        assertEquals(string(R.string.post_item_reach_max_length), ShadowToast.getTextOfLatestToast());
        again.editor.append("x");
        assertEquals(string(R.string.post_item_char_out_of_limit), ShadowToast.getTextOfLatestToast());
    }

    /** Issue 5, rules: a lapsed token on sending a comment, repost or post opens sign-in and notifies the failure. */
    @Test
    public void lapsedTokenOnSendOpensSignIn() throws Exception {
        long id = post("alice", "hi");
        call("POST", "/2/comments/create.json", "access_token", token("bob").getString("access_token"),
                "id", "" + id, "comment", "first");
        DefaultDisplayActivity display = timeline(1);
        display.getListView().getChildAt(0).findViewById(R.id.content_comment).performClick();
        DefaultCommentActivity comment = next(display, DefaultCommentActivity.class);
        waitFor(() -> comment.getListView().getAdapter().getCount() == 1);
        // All three writing screens are opened before the tokens lapse, so each failure comes from
        // its send and not from opening the screen.
        DefaultRepostActivity repost = openFromRow(display, 0);
        postButton(display).performClick();
        DefaultPostActivity post = next(display, DefaultPostActivity.class);
        weibo.expireTokens("weibo_user");
        comment.commentEditor.setText("c");
        comment.findViewById(R.id.comment_send_button).performClick();
        failedToSignIn(comment);
        // A failed comment keeps the typed text in the editor.
        assertEquals("c", comment.commentEditor.getText().toString());
        repost.editor.setText("r");
        shadowOf(repost).clickMenuItem(R.id.action_send);
        failedToSignIn(repost);
        post.textEditor.setText("p");
        shadowOf(post).clickMenuItem(R.id.action_send);
        failedToSignIn(post);
    }

    /**
     * Waits for the failure notice, checks it is the only notice and that the screen started
     * sign-in, then moves the main looper an hour on and expects the notice gone; that clearing
     * lets the next call check its own send from an empty list.
     */
    private static void failedToSignIn(Activity screen) {
        waitFor(() -> !notifications().isEmpty());
        assertEquals(List.of(string(R.string.post_item_failed)), notifications());
        assertEquals(SinaWeiboAuthActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        assertTrue(notifications().isEmpty());
    }
}
