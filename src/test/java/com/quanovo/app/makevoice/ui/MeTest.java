/*
 * Tests the Me screen and the settings it controls. It covers signing in from the account entry,
 * the shown profile, the time-order switch with its confirm dialog, the GIF, image, quality and
 * auto-load choices, and the About screen. Most tests start from a loaded Text tab, press its Me
 * button, and build `MeActivity` from the intent that was started. Each choice is then checked
 * twice: in `SettingsStore`, and in how the Text tab's rows or paging change. Rows are rebuilt
 * through the adapter so that they show the current settings without any scrolling.
 */
package com.quanovo.app.makevoice.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quanovo.app.makevoice.AppTestBase;
import com.quanovo.app.makevoice.R;
import com.quanovo.app.makevoice.datasource.sinaweibo.SinaWeiboAuthActivity;
import com.quanovo.app.makevoice.display.DefaultImages;
import com.quanovo.app.makevoice.network.NetworkMonitor;
import com.quanovo.app.makevoice.settings.SettingsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class MeTest extends AppTestBase {

    /**
     * The Text tab and its list stay open while Me is used, so that the tests can watch them react
     * to changed settings.
     */
    private DefaultDisplayActivity display;
    private ListView list;

    /** Signs in, loads the Text tab and opens Me through its Me button. */
    private MeActivity openMeFromText() throws Exception {
        signIn();
        display = Robolectric.buildActivity(DefaultDisplayActivity.class).setup().get();
        display.findViewById(R.id.bottom_button_text).performClick();
        list = display.findViewById(android.R.id.list);
        // Waits for the first rows, so that the tests that follow have a filled timeline to watch.
        waitFor(() -> list.getAdapter().getCount() > 0);
        display.findViewById(R.id.bottom_button_me).performClick();
        return start(display, MeActivity.class);
    }

    /**
     * Fails if the last intent started from `from` targets any class but `type`. Otherwise it
     * builds that activity from the same intent, with its extras.
     */
    private static <T extends Activity> T start(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * A null convertView makes the adapter inflate a new row from its current state. The row
     * reflects the latest settings, and no scrolling is needed.
     */
    private View row(int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** The texts of a row's shown page, top to bottom. */
    private String pageTexts(int position) {
        ViewGroup page = (ViewGroup) ((ViewGroup) row(position).findViewById(R.id.content_text_flipper))
                .getChildAt(0);
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < page.getChildCount(); i++) {
            // A `|` follows every text, so a page showing "C1" and then "bob:B1" reads
            // "C1|bob:B1|".
            texts.append(((TextView) page.getChildAt(i)).getText()).append('|');
        }
        return texts.toString();
    }

    private ImageView picture(int position) {
        return (ImageView) ((ViewGroup) row(position).findViewById(R.id.content_image_flipper)).getChildAt(0);
    }

    private static boolean gifHeld(ImageView view) {
        Drawable drawable = view.getDrawable();
        // The identity comparison holds only when the view shows the shared default GIF bitmap and
        // not a loaded picture.
        return drawable instanceof BitmapDrawable
                && ((BitmapDrawable) drawable).getBitmap() == DefaultImages.defaultGifImage;
    }

    /** Issue 7, Me: the account entry opens SinaWeiboAuthActivity; Me shows the signed-in account. */
    @Test
    public void accountEntrySignsInAndMeShowsTheAccount() throws Exception {
        // Profile fields are set on the service's account before signing in, so the signed-in
        // profile carries them.
        me.description = "Reads aloud";
        me.location = "Beijing";
        me.followersCount = 12;
        me.friendsCount = 34;
        MeActivity meTab = Robolectric.buildActivity(MeActivity.class).setup().get();
        meTab.findViewById(R.id.me_account).performClick();
        SinaWeiboAuthActivity auth = start(meTab, SinaWeiboAuthActivity.class);
        auth.findViewById(R.id.obtain_token_via_web).performClick();
        waitFor(auth::isFinishing);
        // The Me screen that was already open must update to the new account by itself.
        waitFor(() -> text(meTab, R.id.me_screen_name).equals("weibo_user"));
        String joined = new SimpleDateFormat("yyyy-MM-dd").format(new Date(me.createdAt));
        // The screen that was already open and a freshly built one must show the same profile.
        for (MeActivity shown : new MeActivity[] {meTab,
                Robolectric.buildActivity(MeActivity.class).setup().get()}) {
            assertEquals("weibo_user", text(shown, R.id.me_screen_name));
            assertEquals("weibo_user", text(shown, R.id.activity_title));
            assertEquals("Reads aloud", text(shown, R.id.me_description));
            assertEquals("Beijing", text(shown, R.id.me_location));
            assertEquals("Followers: 12", text(shown, R.id.me_followers));
            assertTrue(text(shown, R.id.me_following).contains("34"));
            assertEquals("Joined: " + joined, text(shown, R.id.me_created_date));
            assertEquals("http://weibo.com/u/" + me.id, text(shown, R.id.me_profile));
            assertEquals(weibo.baseUrl() + "/avatar/180/" + me.id + ".png",
                    shown.findViewById(R.id.me_avatar).getTag());
            assertTrue(shown.findViewById(R.id.bottom_button_me).isSelected());
        }
    }

    /** Issue 7, Me: time order asks first; confirm stores it and reloads the timeline reversed, cancel reverts. */
    @Test
    public void timeOrderConfirmReloadsInOtherOrderAndCancelReverts() throws Exception {
        long original = post("alice", "A1");
        long repost = repost("bob", original, "B1");
        repost("weibo_user", repost, "C1//@bob:B1");
        MeActivity meTab = openMeFromText();
        // By default the repost chain reads newest first: C1, then bob's B1.
        assertEquals("C1|bob:B1|", pageTexts(0));
        CompoundButton order = meTab.findViewById(R.id.me_time_order_switch);

        order.performClick();
        AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(asked.isShowing());
        // Cancel must leave the switch off and the setting false. It must also start no reload.
        asked.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(order.isChecked());
        assertFalse(SettingsStore.isTimeOrder());
        assertFalse(asked.isShowing());
        // No second dialog was opened after the cancel.
        assertSame(asked, ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(display.adapter.isLoading());

        // A new status is posted, so a reload after confirming shows a changed timeline.
        post("alice", "Newer");
        order.performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(order.isChecked());
        assertTrue(SettingsStore.isTimeOrder());
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("Newer|", pageTexts(0));
        // With time order on, the repost chain reads oldest first.
        assertEquals("bob:B1|weibo_user:C1|", pageTexts(1));

        // A newly built Me screen reads the stored order and shows the switch on, and it does not
        // ask again.
        MeActivity reopened = Robolectric.buildActivity(MeActivity.class).setup().get();
        assertTrue(((CompoundButton) reopened.findViewById(R.id.me_time_order_switch)).isChecked());
        assertSame(confirm, ShadowAlertDialog.getLatestAlertDialog());
    }

    /** Issue 7, Me: GIF, quality, image and auto-load choices are stored and the Text tab follows them. */
    @Test
    public void switchesAndQualityStoreAndTheTextTabReacts() throws Exception {
        for (int i = 0; i < 60; i++) {
            post("alice", "Status " + i);
        }
        post("bob", "Animated", weibo.baseUrl() + "/files/picture.gif");
        MeActivity meTab = openMeFromText();
        // The test starts on a mobile network, so the GIF and quality choices that depend on
        // cellular use apply.
        assertTrue(NetworkMonitor.isMobile());
        // Row 0 is the newest post, the GIF, which loads at first.
        assertFalse(gifHeld(picture(0)));
        assertTrue(((String) picture(0).getTag()).contains("/bmiddle/"));

        meTab.findViewById(R.id.me_load_gif_switch).performClick();
        assertFalse(SettingsStore.isLoadGifOverCellular());
        // Turning off GIFs over cellular makes a rebuilt row hold the default GIF bitmap.
        assertTrue(gifHeld(picture(0)));

        RadioGroup quality = meTab.findViewById(R.id.me_image_quality_group);
        // Quality 0 picks large pictures, and quality 2 picks bmiddle ones.
        quality.getChildAt(0).performClick();
        assertEquals(0, SettingsStore.getImageQuality());
        assertTrue(((String) picture(0).getTag()).contains("/large/"));
        quality.getChildAt(2).performClick();
        assertEquals(2, SettingsStore.getImageQuality());
        assertTrue(((String) picture(0).getTag()).contains("/bmiddle/"));

        meTab.findViewById(R.id.me_load_image_switch).performClick();
        assertFalse(SettingsStore.isLoadImage());
        View hidden = row(0).findViewById(R.id.content_image_flipper);
        assertEquals(View.GONE, hidden.getVisibility());
        // With images off, the flipper is hidden and gets no image views at all.
        assertEquals(0, ((ViewGroup) hidden).getChildCount());

        // Only the first 50 of the 61 statuses are loaded at first.
        assertEquals(50, list.getAdapter().getCount());
        // With auto-load off, reaching row 49 starts no further load.
        list.setSelection(49);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(49, list.getLastVisiblePosition());
        assertFalse(display.adapter.isLoading());
        assertEquals(50, list.getAdapter().getCount());
        // The list goes back to the top first, so that scrolling down again after auto-load is
        // turned on reaches the end afresh.
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        meTab.findViewById(R.id.me_auto_load_switch).performClick();
        assertTrue(SettingsStore.isAutoLoad());
        list.setSelection(49);
        // With auto-load on, reaching the end loads the remaining 11 statuses.
        waitFor(() -> list.getAdapter().getCount() == 61);
    }

    /** Issue 7, Me and About: About opens AboutActivity with the manifest version, after the new-version notice when one is known. */
    @Test
    public void aboutShowsVersionAndNewVersionNotice() throws Exception {
        MeActivity meTab = Robolectric.buildActivity(MeActivity.class).setup().get();
        meTab.findViewById(R.id.me_about).performClick();
        AboutActivity about = start(meTab, AboutActivity.class);
        String version = "MakeVoice 1.0\nReads your Weibo home timeline aloud.";
        assertEquals(version, text(about, R.id.about_description_textview));
        assertEquals("About", text(about, R.id.activity_title));

        // Once a newer version is stored, About puts a notice and a blank line before the version
        // text.
        SettingsStore.setNewVersion("2.1");
        meTab.findViewById(R.id.me_about).performClick();
        about = start(meTab, AboutActivity.class);
        assertEquals("New version 2.1 is available.\n\n" + version,
                text(about, R.id.about_description_textview));
    }
}
