/*
 * Checks the per-row speaker button on the Text tab against the voice manager inherited from
 * VoiceTestBase. A tap speaks the row's shown text and switches the button background between the
 * on and off drawables; playback ends by itself or on a second tap; and a tap while the Listen
 * screen plays is refused with a toast. showTimeline builds three rows, and spoken() is read by
 * index as the texts spoken so far.
 */
package com.quanovo.app.makevoice.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.quanovo.app.makevoice.R;
import com.quanovo.app.makevoice.voiceengine.PlayerState;
import com.quanovo.app.makevoice.voiceengine.VoiceTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DirectPlayTest extends VoiceTestBase {

    /**
     * Set by showTimeline; row() and speaker() read their views from it.
     */
    private DefaultDisplayActivity display;

    /** Signs in, has alice post, bob repost her, alice post again, and refreshes the Text tab. */
    private void showTimeline() throws Exception {
        signIn();
        // Posts run oldest first, so row 0 is alice's later post, row 1 bob's repost and row 2 the
        // original.
        long original = post("alice", "Spring is here http://example.com/garden");
        repost("bob", original, "What a view!");
        post("alice", "Hello from alice");
        display = Robolectric.buildActivity(DefaultDisplayActivity.class).setup().get();
        display.findViewById(R.id.bottom_button_text).performClick();
        ListView list = display.findViewById(android.R.id.list);
        waitFor(() -> list.getAdapter().getCount() == 3);
        // Runs 100 ms of pending main-looper work after the rows arrive, before rows are read by
        // position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The laid-out row at the given list position. */
    private View row(int position) {
        return ((ListView) display.findViewById(android.R.id.list)).getChildAt(position);
    }

    private static String shown(View row) {
        // Reads the first child of the flipper's current page, so only the visible page of a row
        // counts.
        ViewGroup page = (ViewGroup) ((ViewFlipper) row.findViewById(R.id.content_text_flipper)).getCurrentView();
        return ((TextView) page.getChildAt(0)).getText().toString();
    }

    private String speaker(View row) {
        View speaker = row.findViewById(R.id.content_text_to_speech);
        // The speaker's state comes from the resource entry name of the drawable its background
        // was created from.
        return display.getResources().getResourceEntryName(shadowOf(speaker.getBackground()).getCreatedFromResId());
    }

    /** Issue 6, Done when 3: the speaker speaks the row's shown text (a repost's quote first), shows "on", ends by itself or on a second tap. */
    @Test
    public void speakerPlaysRowAndSecondTapStops() throws Exception {
        showTimeline();
        View plain = row(0);
        plain.findViewById(R.id.content_text_to_speech).performClick();
        assertEquals("voice_text_to_speech_on", speaker(plain));
        // At the default speed playback ends by itself, so the state returns to STOPPED with no
        // second tap.
        waitFor(() -> manager.getCurrentPlayingState() == PlayerState.STOPPED);
        assertEquals(shown(plain), spoken().get(0));
        assertEquals("voice_text_to_speech_off", speaker(plain));

        View repost = row(1);
        assertEquals("bob", ((TextView) repost.findViewById(R.id.content_title)).getText().toString());
        String quoted = ((TextView) repost.findViewById(R.id.content_rtw_text)).getText().toString();
        assertTrue(quoted, quoted.startsWith("alice:Spring is here"));
        // 200 ms per character slows speech so playback is still running when the second tap
        // arrives.
        System.setProperty("baidu.tts.msPerChar", "200");
        repost.findViewById(R.id.content_text_to_speech).performClick();
        waitFor(() -> spoken().size() == 2 && manager.getCurrentPlayingState() == PlayerState.PLAYING);
        // Expected text: the quote with its link removed, then "。", then the row's shown text.
        assertEquals(quoted.replace("http://example.com/garden", "") + "。" + shown(repost), spoken().get(1));
        assertEquals("voice_text_to_speech_on", speaker(repost));
        assertTrue(manager.isDirectlyPlaying());
        // The second tap stops at once: state and button change without any wait.
        repost.findViewById(R.id.content_text_to_speech).performClick();
        assertEquals("voice_text_to_speech_off", speaker(repost));
        assertFalse(manager.isDirectlyPlaying());
        assertEquals(PlayerState.STOPPED, manager.getCurrentPlayingState());
    }

    /** Issue 6, Done when 3: while the Listen player plays, the speaker shows player_directly_play_error_playing. */
    @Test
    public void speakerRefusedWhileListenPlays() throws Exception {
        showTimeline();
        ListenToContentActivity listen = Robolectric.buildActivity(ListenToContentActivity.class).setup().get();
        System.setProperty("baidu.tts.msPerChar", "200");
        // playing_new starts the Listen player, which at the slowed speed is still speaking when
        // the row is tapped.
        listen.findViewById(R.id.playing_new).performClick();
        waitFor(() -> spoken().size() == 1 && manager.getCurrentPlayingState() == PlayerState.PLAYING);
        row(0).findViewById(R.id.content_text_to_speech).performClick();
        assertEquals(display.getString(R.string.player_directly_play_error_playing), ShadowToast.getTextOfLatestToast());
        assertEquals("voice_text_to_speech_off", speaker(row(0)));
        assertFalse(manager.isDirectlyPlaying());
        // The refused tap adds nothing to the spoken list.
        assertEquals(1, spoken().size());
    }
}
