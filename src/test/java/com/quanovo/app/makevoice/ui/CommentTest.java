/*
 * Drives the comment screen against the service reached by the inherited post, repost, signIn,
 * call and list helpers. The tests cover opening comments from a timeline row, paging older
 * comments with a bottom pull, a direct DataSourceManager comment fetch, and sending a comment
 * with its notification. requesting() inspects live thread names, so a test can wait until
 * background work started by the screen has ended before it asserts.
 */
package com.quanovo.app.makevoice.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quanovo.app.makevoice.R;
import com.quanovo.app.makevoice.datasource.CommentData;
import com.quanovo.app.makevoice.datasource.CommentListener;
import com.quanovo.app.makevoice.datasource.DataSourceManager;
import com.quanovo.app.makevoice.settings.SettingsStore;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommentTest extends ScreenTestBase {

    private static void touch(View v, int action, float x, float y) {
        // Down time and meta state are 0, and the event goes straight to the view, bypassing the
        // window.
        v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    private void comment(String screenName, long id, String text) throws Exception {
        // Each comment uses the named user's token from the service, so it is made as that user
        // whoever is signed in locally.
        call("POST", "/2/comments/create.json", "access_token",
                token(screenName).getString("access_token"), "id", "" + id, "comment", text);
    }

    /** True while a comment is being sent or any request to the service is under way. */
    private static boolean requesting() {
        // Only threads named with these prefixes count; any worker named otherwise is invisible to
        // this check.
        return Thread.getAllStackTraces().keySet().stream().anyMatch(
                t -> t.getName().startsWith("CommentPost") || t.getName().startsWith("weibo-request"));
    }

    private static DefaultCommentActivity open(long id) {
        // The comment screen reads the original item id from this extra.
        Intent intent = new Intent().putExtra("ori_item_id_for_comment", id);
        return Robolectric.buildActivity(DefaultCommentActivity.class, intent).setup().get();
    }

    /** Issue 5, Done 1: a grouped row's comment button opens the shown page's comments, newest first; a bottom pull pages older. */
    @Test
    public void commentButtonListsCommentsAndPagesOlder() throws Exception {
        long original = post("alice", "original");
        // Two reposts of the same original; all the comments below go to the first one.
        long first = repost("bob", original, "first");
        repost("bob", original, "second");
        // That makes 52 comments in all: the first load shows 51 (bob's, then c50 down to c1), and
        // the pull adds c0 as the 52nd.
        for (int i = 0; i < 51; i++) {
            comment("alice", first, "c" + i);
        }
        comment("bob", first, "nice [哈哈] http://example.com/x");
        DefaultDisplayActivity display = timeline(2);
        View row = display.getListView().getChildAt(0);
        View flipper = row.findViewById(R.id.content_text_flipper);
        // A right-to-left swipe moves the flipper to its other page, so the comment button then
        // targets the first repost.
        touch(flipper, MotionEvent.ACTION_DOWN, 200, 10);
        touch(flipper, MotionEvent.ACTION_UP, 50, 10);
        row.findViewById(R.id.content_comment).performClick();
        DefaultCommentActivity screen = next(display, DefaultCommentActivity.class);
        assertEquals(first, screen.oriItemId);
        ListView list = screen.getListView();
        waitFor(() -> list.getAdapter().getCount() == 51 && list.getChildCount() > 1);
        View top = list.getChildAt(0);
        assertEquals("bob", text(top, R.id.comment_title));
        assertEquals(string(R.string.item_title_from) + " MakeVoice", text(top, R.id.comment_personal_detail_from));
        // bob's comment is the newest and was made just before the screen opened, so it reads
        // "just now".
        assertEquals(string(R.string.item_created_at_just_now), text(top, R.id.comment_created_time));
        assertEquals(weibo.baseUrl() + "/avatar/180/" + bob.id + ".png",
                top.findViewById(R.id.comment_title_avatar).getTag());
        Spanned body = (Spanned) ((TextView) top.findViewById(R.id.comment_text_view)).getText();
        // Spans are counted anywhere in bob's text, not located: two ImageSpan and one
        // ClickableSpan.
        assertEquals(2, body.getSpans(0, body.length(), ImageSpan.class).length);
        assertEquals(1, body.getSpans(0, body.length(), ClickableSpan.class).length);
        assertEquals("c50", text(list.getChildAt(1), R.id.comment_text_view));
        // Auto load off (as the Me switch sets it), so only the pull may page.
        SettingsStore.setAutoLoad(true);
        SettingsStore.setAutoLoad(false);
        list.setSelection(50);
        // Waits until the list can scroll no further down, so the pull starts at the bottom edge.
        waitFor(() -> !list.canScrollVertically(1));
        // Reaching the end with auto load off pages nothing.
        assertEquals(51, list.getAdapter().getCount());
        View pull = screen.findViewById(R.id.comment_swipyrefreshlayout);
        // The pointer moves up 100 px, from y 300 to 200, which pulls at the bottom of the refresh
        // layout.
        touch(pull, MotionEvent.ACTION_DOWN, 100, 300);
        touch(pull, MotionEvent.ACTION_MOVE, 100, 200);
        touch(pull, MotionEvent.ACTION_UP, 100, 200);
        waitFor(() -> list.getAdapter().getCount() == 52);
        // Index 51 is the 52nd item, the oldest comment, c0.
        assertEquals("c0", ((CommentData) list.getAdapter().getItem(51)).text);
    }

    /** Issue 15, find 3: a comment fetch answers its listener once, as the comment screen asks it. */
    @Test
    public void commentFetchAnswersOnce() throws Exception {
        long id = post("alice", "hello");
        comment("bob", id, "hi");
        signIn();
        List<Integer> sizes = new ArrayList<>();
        DataSourceManager.getInstance().getComment(id, 0, 0, SettingsStore.getFetchCount(), 1,
                SettingsStore.getCurrentDataSourceTitle(), new CommentListener() {
                    public void onError(String msg, int code) {
                        sizes.add(-1);
                    }

                    public void onResult(ArrayList comments) {
                        sizes.add(comments.size());
                    }
                });
        // Waits for a first answer and for every request thread to end, so a late second answer
        // would also be in the list.
        waitFor(() -> !sizes.isEmpty() && !requesting());
        // Exactly one answer, holding the single comment bob made.
        assertEquals(List.of(1), sizes);
    }

    /** Issue 5, Done 1: empty send sends nothing; send stores, notifies, cancels and empties; a missing status keeps the text. */
    @Test
    public void sendStoresCommentNotifiesAndKeepsTextOnError() throws Exception {
        long id = post("alice", "hello");
        signIn();
        DefaultCommentActivity screen = open(id);
        View send = screen.findViewById(R.id.comment_send_button);
        // Waits for the screen's own first comment load to end, so the next check sees only work
        // started by the empty send.
        waitFor(() -> !requesting());
        send.performClick();
        // Checked right after the click: an empty editor starts no sending thread.
        assertFalse(requesting());
        screen.commentEditor.setText("well said");
        send.performClick();
        waitFor(() -> !notifications().isEmpty());
        assertEquals(List.of(string(R.string.post_item_succeeded)), notifications());
        JSONArray stored = list("/2/comments/show.json", "comments", "id", "" + id);
        assertEquals(1, stored.length());
        assertEquals("well said", stored.getJSONObject(0).getString("text"));
        // Once the comment is stored, the editor has been emptied.
        assertEquals("", screen.commentEditor.getText().toString());
        // Advancing the main looper by 4000 ms lets the success notification be cancelled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertTrue(notifications().isEmpty());
        // id + 1000 names a status nobody posted, so the send fails and the text stays in the
        // editor.
        DefaultCommentActivity missing = open(id + 1000);
        missing.commentEditor.setText("anyone?");
        missing.findViewById(R.id.comment_send_button).performClick();
        waitFor(() -> !notifications().isEmpty());
        assertEquals(List.of(string(R.string.post_item_failed_not_exists)), notifications());
        assertEquals("anyone?", missing.commentEditor.getText().toString());
    }
}
