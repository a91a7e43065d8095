/*
 * Sends push-service broadcasts into the app and checks that update fields land in SettingsStore,
 * and that the Text tab then shows the update notice once and puts the update dot on the bottom
 * bar. Each test starts signed in, with the Text tab built, nothing started and no dot. push
 * delivers a broadcast and idles the main looper, and resumeTextTab pauses and resumes that same
 * controller to see what the tab opens. Messages come in two forms: a '#'-delimited string under
 * EXTRA_MESSAGE and a JSON object under EXTRA_CUSTOM_CONTENT.
 */
package com.quanovo.app.makevoice.pushmessage;

import static com.baidu.android.pushservice.PushMessageReceiver.ACTION_MESSAGE;
import static com.baidu.android.pushservice.PushMessageReceiver.ACTION_RECEIVE;
import static com.baidu.android.pushservice.PushMessageReceiver.EXTRA_CUSTOM_CONTENT;
import static com.baidu.android.pushservice.PushMessageReceiver.EXTRA_MESSAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.TextView;

import com.quanovo.app.makevoice.AppTestBase;
import com.quanovo.app.makevoice.R;
import com.quanovo.app.makevoice.settings.SettingsStore;
import com.quanovo.app.makevoice.ui.DefaultDisplayActivity;
import com.quanovo.app.makevoice.ui.MeActivity;
import com.quanovo.app.makevoice.ui.PushMessageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTestBase {

    /**
     * Kept as a controller rather than an activity so that tests can pause and resume the same
     * tab.
     */
    private ActivityController<DefaultDisplayActivity> textTab;

    @Before
    public void openTextTab() throws Exception {
        signIn();
        textTab = Robolectric.buildActivity(DefaultDisplayActivity.class).setup();
        // Every test relies on this starting point: resuming opens nothing and the bar has no dot.
        assertNull(shadowOf(textTab.get()).getNextStartedActivity());
        assertFalse(hasDot(textTab.get().findViewById(R.id.bottom_buttons_layout).getBackground()));
    }

    /** Sends the push service's broadcast to the app, as the manifest routes it. */
    private static void push(String action, String extra, String value) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()).putExtra(extra, value));
        // Idling the main looper lets the receiver run before the caller reads SettingsStore.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Resumes the Text tab again and returns what it then opens, or null. */
    private Intent resumeTextTab() {
        textTab.pause().resume();
        // The returned intent is removed from the queue, so a later resume returns null unless the
        // tab starts something new.
        return shadowOf(textTab.get()).getNextStartedActivity();
    }

    private static boolean hasDot(Drawable background) {
        return background != null
                && shadowOf(background).getCreatedFromResId() == R.drawable.bottom_button_bg_dot;
    }

    /** Opens the notice the Text tab asks for and checks it shows the title and content. */
    private PushMessageActivity openNotice(String title, String content) {
        Intent opened = resumeTextTab();
        // If the tab opened nothing, opened is null and this line throws.
        assertEquals(PushMessageActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(hasDot(textTab.get().findViewById(R.id.bottom_buttons_layout).getBackground()));
        // The notice is built from the exact intent the tab started, so it sees the extras the tab
        // passed.
        PushMessageActivity notice = Robolectric.buildActivity(PushMessageActivity.class, opened).setup().get();
        assertEquals(title, ((TextView) notice.findViewById(R.id.push_message_title)).getText().toString());
        assertEquals(content, ((TextView) notice.findViewById(R.id.push_message_content)).getText().toString());
        return notice;
    }

    /** Issue 7, Push: the message broadcast stores its fields; the Text tab opens the notice once, with the update dot. */
    @Test
    public void messageStoresUpdateAndTextTabShowsNoticeOnce() {
        // A known starting length lets the 140 from the message be seen to replace it.
        SettingsStore.setMaxTextLength(100);
        // Fields in order, each wrapped in '#': version 2.1, show flag 1, title T, content B, max
        // text length 140.
        push(ACTION_MESSAGE, EXTRA_MESSAGE, "#2.1##1##T##B##140#");
        assertEquals("2.1", SettingsStore.getNewVersion());
        assertEquals("T", SettingsStore.getUpdateTitle());
        assertEquals("B", SettingsStore.getUpdateContent());
        assertEquals(140, SettingsStore.getMaxTextLength());

        PushMessageActivity notice = openNotice("T", "B");
        notice.findViewById(R.id.push_message_close_button).performClick();
        assertTrue(notice.isFinishing());
        // After the notice closes, resuming the tab opens nothing, so the notice appears only
        // once.
        assertNull(resumeTextTab());
        MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
        // The Me screen's bar also carries the dot once the update is stored.
        assertTrue(hasDot(me.findViewById(R.id.bottom_buttons_layout).getBackground()));
    }

    /** Issue 7, Push: a notification-arrived broadcast with new_version and show_push_message does the same. */
    @Test
    public void notificationArrivedStoresUpdateAndTextTabShowsNoticeOnce() {
        // A show_push_message of "1" asks for the notice, and update_title and update_content give
        // its text.
        push(ACTION_RECEIVE, EXTRA_CUSTOM_CONTENT, "{\"new_version\":\"3.0\",\"show_push_message\":\"1\","
                + "\"update_title\":\"T2\",\"update_content\":\"B2\"}");
        assertEquals("3.0", SettingsStore.getNewVersion());
        PushMessageActivity notice = openNotice("T2", "B2");
        // Back closes the notice like the close button, and again it is not reopened.
        notice.onBackPressed();
        assertTrue(notice.isFinishing());
        assertNull(resumeTextTab());
    }

    /** Issue 7, Push: the notice is raised only for a newer version with the show flag; bad content changes nothing; issue 15, finds 5 and 6: a three-part version counts, and a bad fifth field is skipped. */
    @Test
    public void noticeNeedsNewerVersionAndShowFlag() {
        assertFalse(SettingsStore.isUpdateAvailable());
        // Neither 1.0 nor 0.9 makes an update available, while 1.1 below does.
        push(ACTION_MESSAGE, EXTRA_MESSAGE, "#1.0##1##Same##B#");
        assertFalse(SettingsStore.isUpdateAvailable());
        push(ACTION_MESSAGE, EXTRA_MESSAGE, "#0.9##1##Older##B#");
        assertFalse(SettingsStore.isUpdateAvailable());
        // Even with the show flag, a version that is not newer raises no notice and no dot.
        push(ACTION_RECEIVE, EXTRA_CUSTOM_CONTENT, "{\"new_version\":\"1.0\",\"show_push_message\":\"1\"}");
        assertNull(resumeTextTab());
        assertFalse(hasDot(textTab.get().findViewById(R.id.bottom_buttons_layout).getBackground()));

        // With show flag 0 the update is stored and available, but no notice is asked for.
        push(ACTION_MESSAGE, EXTRA_MESSAGE, "#1.1##0##Quiet##B#");
        assertTrue(SettingsStore.isUpdateAvailable());
        // The next pushes are quiet, lack the flag, or are not JSON, so none asks for the notice.
        push(ACTION_RECEIVE, EXTRA_CUSTOM_CONTENT, "{\"new_version\":\"1.2\",\"show_push_message\":\"0\"}");
        push(ACTION_RECEIVE, EXTRA_CUSTOM_CONTENT, "{\"new_version\":\"1.5\"}");
        push(ACTION_RECEIVE, EXTRA_CUSTOM_CONTENT, "{not json");
        // A one-field message still replaces the version, while the title from the quiet push
        // stays.
        push(ACTION_MESSAGE, EXTRA_MESSAGE, "#1.10#");
        assertEquals("1.10", SettingsStore.getNewVersion());
        assertEquals("Quiet", SettingsStore.getUpdateTitle());
        // No notice was asked for, yet the dot shows because an update is available.
        assertNull(resumeTextTab());
        assertTrue(hasDot(textTab.get().findViewById(R.id.bottom_buttons_layout).getBackground()));

        int maxLength = SettingsStore.getMaxTextLength();
        // 1.10.1 is newer than 1.10, so the notice opens; the fifth field "x" is not a number, so
        // the stored max length is kept.
        push(ACTION_MESSAGE, EXTRA_MESSAGE, "#1.10.1##1##Patch##B3##x#");
        assertEquals(maxLength, SettingsStore.getMaxTextLength());
        openNotice("Patch", "B3");
    }
}
