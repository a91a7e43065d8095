/*
 * Tests the post screen: sending a status, the notification, and how the draft is kept. It also
 * covers the locked state while a send is in flight and the length warnings of the editor. `open`
 * builds a new `DefaultPostActivity` each time, so the draft must come back from what the screen
 * stored. `send` types a text and presses the send menu item. The results are checked against the
 * service's home timeline, the notifications and the toasts.
 */
package com.quanovo.app.makevoice.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.ListView;

import com.quanovo.app.makevoice.R;
import com.quanovo.app.makevoice.datasource.sinaweibo.SinaWeiboAuthActivity;
import com.quanovo.app.makevoice.settings.SettingsStore;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PostTest extends ScreenTestBase {

    private static DefaultPostActivity open() {
        return Robolectric.buildActivity(DefaultPostActivity.class).setup().get();
    }

    private static void send(DefaultPostActivity screen, String text) {
        screen.textEditor.setText(text);
        // Sending goes through the options menu item, as the toolbar button would.
        shadowOf(screen).clickMenuItem(R.id.action_send);
    }

    /** Issue 5, Done 3: send with text posts a status that the next refresh lists, notifies and clears the draft; no text sends nothing. */
    @Test
    public void postIsListedByNextRefresh() throws Exception {
        post("alice", "older");
        DefaultDisplayActivity display = timeline(1);
        postButton(display).performClick();
        DefaultPostActivity screen = next(display, DefaultPostActivity.class);
        // Pressing send with no text must leave the screen open.
        shadowOf(screen).clickMenuItem(R.id.action_send);
        assertFalse(screen.isFinishing());
        send(screen, "fresh news");
        assertTrue(screen.isFinishing());
        waitFor(() -> !notifications().isEmpty());
        assertEquals(List.of(string(R.string.post_item_succeeded)), notifications());
        JSONArray statuses = list("/2/statuses/home_timeline.json", "statuses");
        // The service now holds the older status and the new one, newest first.
        assertEquals(2, statuses.length());
        assertEquals("fresh news", statuses.getJSONObject(0).getString("text"));
        postButton(display).performClick();
        // A successful send clears the stored draft, so the post screen opens empty.
        assertEquals("", next(display, DefaultPostActivity.class).textEditor.getText().toString());
        // The Text tab button reloads the list, which now has both statuses.
        display.findViewById(R.id.bottom_button_text).performClick();
        ListView list = display.getListView();
        waitFor(() -> list.getAdapter().getCount() == 2 && list.getChildCount() == 2);
        assertEquals("weibo_user", text(list.getChildAt(0), R.id.content_title));
        assertEquals("fresh news", ((ItemViewHolder) list.getChildAt(0).getTag()).textFlipper.getTextContent(0, false));
    }

    /** Issue 5, Done 3: back keeps the draft; a repeated text is refused as dupped with the draft kept, unlocked; logout clears it. */
    @Test
    public void draftKeptOnBackAndDuplicateClearedOnLogout() throws Exception {
        signIn();
        DefaultPostActivity screen = open();
        screen.textEditor.setText("draft");
        // Back closes the screen but keeps the typed text as the draft.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        assertEquals("draft", open().textEditor.getText().toString());
        send(open(), "same");
        waitFor(() -> !notifications().isEmpty());
        // Sending the same text again is refused as a duplicate, so the service keeps one status.
        send(open(), "same");
        waitFor(() -> notifications().contains(string(R.string.post_item_failed_dupped)));
        assertEquals(1, list("/2/statuses/home_timeline.json", "statuses").length());
        screen = open();
        // After the refusal the draft remains, and the editor is unlocked for editing.
        assertEquals("same", screen.textEditor.getText().toString());
        assertTrue(screen.textEditor.isEnabled());
        screen.onBackPressed();
        // Logging out through the auth screen clears the stored draft.
        Robolectric.buildActivity(SinaWeiboAuthActivity.class).setup().get()
                .findViewById(R.id.obtain_token_logout).performClick();
        assertEquals("", open().textEditor.getText().toString());
    }

    /** Issue 14, finds 8 and 19: a draft saved while SENDING reopens locked with post_item_sending, and send then only closes. */
    @Test
    public void draftSavedWhileSendingReopensLocked() throws Exception {
        signIn();
        // Writes a stored draft straight into the screen's preferences, with its state marked as
        // sending.
        RuntimeEnvironment.getApplication().getSharedPreferences("ui.DefaultPostActivity", Context.MODE_PRIVATE).edit()
                .putString("key_text_content", "in flight").putInt("key_post_state", PostState.SENDING.getValue()).commit();
        DefaultPostActivity screen = open();
        assertFalse(screen.textEditor.isEnabled());
        assertEquals(string(R.string.post_item_sending), ShadowToast.getTextOfLatestToast());
        // While locked, send only closes the screen and does not post again.
        shadowOf(screen).clickMenuItem(R.id.action_send);
        assertTrue(screen.isFinishing());
        // Gives any background send a second to reach the service before the timeline is checked
        // to be empty.
        Thread.sleep(1000);
        assertEquals(0, list("/2/statuses/home_timeline.json", "statuses").length());
    }

    /** Issue 5, rules: PostTextWatcher warns at and past the pushed max length, not before. */
    @Test
    public void editorWarnsAtPushedMaxLength() throws Exception {
        signIn();
        SettingsStore.setMaxTextLength(10);
        DefaultPostActivity screen = open();
        // Nine characters against a limit of 10 raise no toast.
        screen.textEditor.setText("123456789");
        assertNull(ShadowToast.getLatestToast());
        screen.textEditor.append("0");
        // The tenth character reaches the limit, and the eleventh goes past it, each with its own
        // toast.
        assertEquals(string(R.string.post_item_reach_max_length), ShadowToast.getTextOfLatestToast());
        screen.textEditor.append("1");
        assertEquals(string(R.string.post_item_char_out_of_limit), ShadowToast.getTextOfLatestToast());
    }
}
