/*
 * Robolectric tests of the timeline list. They cover what a refreshed row shows, top and bottom
 * pulls and auto load, refusals and errors on refresh, an empty timeline, very large rows, reposts
 * grouped as pages of one row, and the time order setting. at moves the service clock before a
 * post so created times differ, and comments sends many comments at once to reach large counts.
 * below reads a RelativeLayout BELOW rule so a test can check the order of a row's blocks. The
 * tests build data first and then open the list, and each refresh or setting change is followed by
 * a wait for the expected row count.
 */
package com.quanovo.app.makevoice.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.quanovo.app.makevoice.R;
import com.quanovo.app.makevoice.datasource.sinaweibo.SinaWeiboAuthActivity;
import com.quanovo.app.makevoice.settings.SettingsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TimelineTest extends DisplayTestBase {
    /**
     * Milliseconds, so MIN is 60000 and HOUR is 3600000.
     */
    static final long MIN = 60000, HOUR = 60 * MIN;

    long at(long offset, String name, String text, String... picture) throws Exception {
        weibo.setClockOffset(offset);
        return post(name, text, picture);
    }

    /**
     * Submits count comment calls to 25 threads with one token, then waits up to 60 seconds on
     * each future so that a failed call is thrown from get.
     */
    void comments(String name, long id, int count) throws Exception {
        String accessToken = token(name).getString("access_token");
        ExecutorService pool = Executors.newFixedThreadPool(25);
        List<Future<String>> done = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            done.add(pool.submit(() -> call("POST", "/2/comments/create.json",
                    "access_token", accessToken, "id", "" + id, "comment", "c")));
        }
        for (Future<String> comment : done) {
            comment.get(60, TimeUnit.SECONDS);
        }
        pool.shutdown();
    }

    /** Issue 4, done-when 1: the Text button and a top pull list the newest statuses, each row with all its parts. */
    @Test
    public void refreshListsNewestStatusesWithEveryPart() throws Exception {
        alice.verified = true;
        // dated is taken before the post is made, at 72 hours plus one second ago, so the post's
        // time is at or after it and the shown, second-precision time must fall within a minute
        // after it.
        long dated = System.currentTimeMillis() - 72 * HOUR - 1000;
        // A thousand comments let row 4 show the count as "1k".
        comments("bob", at(-72 * HOUR, "alice", "old news"), 1000);
        at(-30 * HOUR, "bob", "yesterday's");
        long original = at(-3 * HOUR, "alice", "look at this", weibo.baseUrl() + "/files/picture.png");
        weibo.setClockOffset(-10 * MIN);
        repost("bob", original, "nice");
        at(0, "alice", "note: 10:30 ok");
        open(5);

        View row = row(0);
        assertEquals("alice", text(row, R.id.content_title));
        assertEquals("from MakeVoice", text(row, R.id.content_personal_detail_from));
        assertEquals(View.VISIBLE, row.findViewById(R.id.content_personal_detail_verified).getVisibility());
        assertEquals(weibo.baseUrl() + "/avatar/180/" + alice.id + ".png", row.findViewById(R.id.content_title_avatar).getTag());
        // Created times read "just now", "10 minutes ago", "3 hours ago" and "yesterday" for the
        // 30-hour post, and a full yyyy-MM-dd HH:mm:ss date for the 72-hour post.
        assertEquals("just now", text(row, R.id.content_created_time));
        assertEquals("0", text(row, R.id.content_comment));
        assertEquals("0", text(row, R.id.content_repost));
        // The colon and time inside "note: 10:30 ok" come through as plain text on the page.
        assertEquals("note: 10:30 ok", page(row, 0));
        assertEquals(View.GONE, row.findViewById(R.id.content_rtw_layout).getVisibility());

        row = row(1);
        assertEquals("bob", text(row, R.id.content_title));
        assertEquals(View.GONE, row.findViewById(R.id.content_personal_detail_verified).getVisibility());
        assertEquals("10 minutes ago", text(row, R.id.content_created_time));
        assertEquals("nice", page(row, 0));
        assertEquals(View.VISIBLE, row.findViewById(R.id.content_rtw_layout).getVisibility());
        assertEquals("alice:look at this", text(row, R.id.content_rtw_text));
        ViewGroup pictures = row.findViewById(R.id.content_rtw_image_flipper);
        assertEquals(View.VISIBLE, pictures.getVisibility());
        // The quoted status's picture is requested at the bmiddle size from the service.
        assertTrue(((String) pictures.getChildAt(0).getTag()).startsWith(weibo.baseUrl() + "/bmiddle/"));

        row = row(2);
        assertEquals("3 hours ago", text(row, R.id.content_created_time));
        // The original shows one repost, counted from bob's repost.
        assertEquals("1", text(row, R.id.content_repost));
        assertEquals(View.VISIBLE, row.findViewById(R.id.content_image_flipper).getVisibility());
        assertEquals("yesterday", text(row(3), R.id.content_created_time));
        row = row(4);
        assertEquals("1k", text(row, R.id.content_comment));
        long shown = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
                .parse(text(row, R.id.content_created_time)).getTime();
        assertTrue(shown >= dated && shown < dated + MIN);

        at(0, "bob", "newest");
        // Scrolls to the top and idles so that the downward drag from y 50 to 250, ending with a
        // hold, counts as a top pull.
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        View pull = activity.findViewById(R.id.swipyrefreshlayout);
        gesture(pull, 100, 50, 100, 80, 100, 150, 100, 250, 100, 250);
        waitRows(6);
        assertEquals("newest", page(row(0), 0));
        // After the pull there are six rows, with the new post first and the oldest last.
        assertEquals("old news", page(row(5), 0));
    }

    /** Issue 4, done-when 2: a bottom pull, then scrolling to the end with auto load on, append older statuses. */
    @Test
    public void bottomPullAndAutoLoadAppendOlderStatuses() throws Exception {
        // With three items per fetch, open(3) shows only s8, s7 and s6 of the nine posts.
        setting("fetch_item_count", 3);
        for (int i = 0; i < 9; i++) {
            post(i % 2 == 0 ? "alice" : "bob", "s" + i);
        }
        open(3);
        // Standing on the last row makes the upward drag from y 300 to 100 a bottom pull, which
        // appends three older rows.
        list.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        gesture(activity.findViewById(R.id.swipyrefreshlayout), 100, 300, 100, 270, 100, 200, 100, 100, 100, 100);
        waitRows(6);
        list.setSelection(0);
        // Turning auto load on while at the top loads nothing, as the count stays at 6; only
        // scrolling to row 5 loads the last three.
        SettingsStore.setAutoLoad(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(6, list.getAdapter().getCount());
        list.setSelection(5);
        waitRows(9);
        for (int i = 0; i < 9; i++) {
            // Rows run from s8 down to s0, newest first across all three loads.
            assertEquals("s" + (8 - i), page(row(i), 0));
        }
    }

    /** Issue 4, done-when 2: a second refresh shows refresh_on_going; a token error opens sign-in; a service error shows its toast. */
    @Test
    public void refreshRefusalsAndErrors() throws Exception {
        post("alice", "hi");
        open(1);
        View text = activity.findViewById(R.id.bottom_button_text);
        text.performClick();
        // The second click lands while the first refresh is loading, so it is refused with
        // refresh_on_going and the first refresh still brings its row.
        text.performClick();
        assertEquals(activity.getString(R.string.refresh_on_going), ShadowToast.getTextOfLatestToast());
        waitRows(1);

        // With lapsed tokens a refresh starts the sign-in activity once loading ends.
        weibo.expireTokens("weibo_user");
        text.performClick();
        waitFor(() -> !activity.adapter.isLoading());
        assertEquals(SinaWeiboAuthActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // With the service stopped, the refresh shows refresh_data_error and the row already
        // listed stays.
        weibo.stop();
        text.performClick();
        waitFor(() -> !activity.adapter.isLoading());
        assertEquals(activity.getString(R.string.refresh_data_error), ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getAdapter().getCount());
    }

    /** Issue 15, finds 2 and 22: an empty home timeline answers the Text button with refresh_no_data_fetched. */
    @Test
    public void emptyTimelineSaysNoData() throws Exception {
        signIn();
        activity = Robolectric.buildActivity(DefaultDisplayActivity.class).setup().get();
        activity.findViewById(R.id.bottom_button_text).performClick();
        // The refresh ends on its own thread, so the test polls for the toast rather than checking
        // it at once.
        waitFor(() -> activity.getString(R.string.refresh_no_data_fetched).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, activity.getListView().getAdapter().getCount());
    }

    /** Issue 14, find 9: one row with more than fifty texts (18 reposts of three units) shows its pages. */
    @Test
    public void rowWithOverFiftyTextsShows() throws Exception {
        long original = post("alice", "original");
        // Each repost carries three chain parts, so the row holds 18 pages of three texts, 54
        // texts in all.
        for (int i = 0; i < 18; i++) {
            repost("bob", original, "r" + i + "//@carol:c//@dave:d");
        }
        open(2);
        DefaultViewFlipper flipper = row(0).findViewById(R.id.content_text_flipper);
        assertEquals(18, flipper.getChildCount());
        assertEquals(3, ((ViewGroup) flipper.getChildAt(17)).getChildCount());
    }

    /** Issue 4, done-when 3: reposts of one original by one user are pages of one row; swiping flips them with their time and counts. */
    @Test
    public void repostsOfOneOriginalAreSwipeablePages() throws Exception {
        long original = post("alice", "original");
        // bob's first repost is dated 20 minutes back, and the clock is reset so that the later
        // posts read "just now".
        weibo.setClockOffset(-20 * MIN);
        long first = repost("bob", original, "first");
        weibo.setClockOffset(0);
        repost("bob", original, "second");
        repost("weibo_user", original, "mine");
        // Only the older page gets comments, so swiping between pages shows its count change from
        // 0 to 2.
        comments("alice", first, 2);
        open(3);
        assertEquals("mine", page(row(0), 0));
        View row = row(1);
        // bob's two reposts of one original share a row, newest page first, while weibo_user's
        // repost and the original keep their own rows.
        assertEquals("second", page(row, 0));
        assertEquals("first", page(row, 1));
        assertEquals("original", page(row(2), 0));

        row = row(1);
        ViewGroup flipper = row.findViewById(R.id.content_text_flipper);
        assertEquals("just now", text(row, R.id.content_created_time));
        assertEquals("0", text(row, R.id.content_comment));
        // A leftward swipe from x 200 to 100 shows page 1 with its own time and count, and a
        // rightward swipe returns to page 0.
        assertTrue(gesture(flipper, 200, 20, 150, 20, 100, 20));
        assertEquals(1, ((DefaultViewFlipper) flipper).getDisplayedChild());
        assertEquals("20 minutes ago", text(row, R.id.content_created_time));
        assertEquals("2", text(row, R.id.content_comment));
        gesture(flipper, 100, 20, 150, 20, 200, 20);
        assertEquals(0, ((DefaultViewFlipper) flipper).getDisplayedChild());
        assertEquals("just now", text(row, R.id.content_created_time));
        assertEquals("0", text(row, R.id.content_comment));
    }

    /** Issue 4, done-when 3 (and DataRequestModel's merging): a repost quoted whole by a newer repost is dropped; the time order setting reloads with the chain and the quoted block the other way round. */
    @Test
    public void timeOrderReloadsInTheOtherOrder() throws Exception {
        long original = post("alice", "original");
        long wow = repost("bob", original, "wow");
        // weibo_user's repost quotes bob's whole chain, so bob's own row is dropped and only two
        // rows remain.
        repost("weibo_user", wow, "great//@bob:wow");
        open(2);
        View row = row(0);
        // page joins a page's chain parts with "|"; by default the newest text comes first and the
        // blocks run title, poster, then quoted status.
        assertEquals("great|bob:wow", page(row, 0));
        assertEquals("alice:original", text(row, R.id.content_rtw_text));
        assertEquals(R.id.content_poster_layout, below(row, R.id.content_rtw_layout));
        assertEquals(R.id.content_title_layout, below(row, R.id.content_poster_layout));

        post("bob", "later");
        // Changing the setting reloads the list by itself, and the reload reverses the chain and
        // places the quoted block between the poster and the title.
        SettingsStore.setTimeOrder(true);
        waitRows(3);
        assertEquals("later", page(row(0), 0));
        row = row(1);
        assertEquals("bob:wow|weibo_user:great", page(row, 0));
        assertEquals(R.id.content_title_layout, below(row, R.id.content_rtw_layout));
        assertEquals(R.id.content_rtw_layout, below(row, R.id.content_poster_layout));
    }

    /**
     * The id of the view this one sits below, read from its BELOW rule.
     */
    static int below(View row, int id) {
        return ((RelativeLayout.LayoutParams) row.findViewById(id).getLayoutParams()).getRule(RelativeLayout.BELOW);
    }
}
