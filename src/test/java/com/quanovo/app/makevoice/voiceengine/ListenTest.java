/*
 * Robolectric tests of the Listen screen and the voice engine manager. They cover the engine
 * picked from settings, the play buttons' states through new, pause, resume and stop, stops after
 * new-only, after a maximum item count and after a timer, a late stop report, speech errors and
 * token errors. open builds the screen, buttons renders the four play buttons as background names
 * with enabled flags, and engine reaches the player's engine by reflection. choose, startNew and
 * waitStopped wrap a spinner pick, a retried new press and the check for a stopped player. Tests
 * set the system property baidu.tts.msPerChar high when speech must still be running and low when
 * it should finish quickly.
 */
package com.quanovo.app.makevoice.voiceengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;

import com.baidu.speechsynthesizer.utility.token.TokenManager;
import com.quanovo.app.makevoice.R;
import com.quanovo.app.makevoice.datasource.sinaweibo.SinaWeiboAuthActivity;
import com.quanovo.app.makevoice.settings.SettingsStore;
import com.quanovo.app.makevoice.ui.ListenToContentActivity;
import com.quanovo.app.makevoice.voiceengine.baidu.BaiduVoiceEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListenTest extends VoiceTestBase {

    private ListenToContentActivity listen;

    private void open() {
        listen = Robolectric.buildActivity(ListenToContentActivity.class).setup().get();
    }

    /** The four play buttons as "drawable+" (enabled) or "drawable-" (disabled). */
    private String buttons() {
        // Each button gives its background's resource entry name with "listen_play_" removed, then
        // "+" if enabled or "-" if not; a disabled button drawn from listen_play_stop_disabled
        // reads "stop_disabled-".
        StringBuilder out = new StringBuilder();
        for (int id : new int[] {R.id.playing_new, R.id.playing_stop, R.id.playing_pause, R.id.playing_resume}) {
            View button = listen.findViewById(id);
            out.append(listen.getResources().getResourceEntryName(shadowOf(button.getBackground()).getCreatedFromResId()))
                    .append(button.isEnabled() ? "+ " : "- ");
        }
        return out.toString().replace("listen_play_", "").trim();
    }

    /** The engine the manager's player drives. */
    private BaseVoiceEngine engine() throws Exception {
        // Reads the private fields mVoicePlayer of VoiceEngineManager and engine of VoicePlayer,
        // so renaming either field breaks this helper.
        Field field = VoiceEngineManager.class.getDeclaredField("mVoicePlayer");
        field.setAccessible(true);
        Field engine = VoicePlayer.class.getDeclaredField("engine");
        engine.setAccessible(true);
        return (BaseVoiceEngine) engine.get(field.get(manager));
    }

    private void click(int id) {
        listen.findViewById(id).performClick();
    }

    /** Picks a spinner item as a user does: a touch first, then the selection. */
    private void choose(int spinnerId, int position) {
        // The touch at 0,0 goes before setSelection, and idling runs the posted selection
        // callback, so the setting is stored before the caller checks it.
        listen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        ((Spinner) listen.findViewById(spinnerId)).setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks new until the player takes it, as it refuses while the last playing thread ends. */
    private void startNew() {
        // waitFor calls the lambda again until it returns true, so new is clicked once per try
        // until the button turns disabled.
        waitFor(() -> {
            click(R.id.playing_new);
            return !listen.findViewById(R.id.playing_new).isEnabled();
        });
    }

    private void waitStopped(String reason) {
        // Both conditions must hold together: the player is STOPPED and the latest toast is the
        // expected reason; the buttons then return to their idle states.
        waitFor(() -> manager.getCurrentPlayingState() == PlayerState.STOPPED
                && reason.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("new+ stop_disabled- pause_disabled- resume_disabled-", buttons());
    }

    /** Issue 6, Done when 1: the manager holds the BaiduVoiceEngine the settings name, idle, and Listen shows it; Done when 2: the explanation dialogs. */
    @Test
    public void engineFromSettingsIdleAtStart() throws Exception {
        Object built = engine();
        assertEquals(SettingsStore.getVoiceEngineValue(), BaiduVoiceEngine.class.getName());
        assertTrue(built instanceof BaiduVoiceEngine);
        assertEquals(PlayerState.IDLE, manager.getCurrentPlayingState());
        assertFalse(manager.isDirectlyPlaying());
        signIn();
        open();
        assertEquals("Baidu TTS", ((Spinner) listen.findViewById(R.id.playing_voice_engine_options)).getSelectedItem());
        // With the Baidu engine the voice type and speed spinners are disabled.
        assertFalse(listen.findViewById(R.id.playing_voice_type_options).isEnabled());
        assertFalse(listen.findViewById(R.id.playing_voice_speed_options).isEnabled());
        assertEquals("new+ stop_disabled- pause_disabled- resume_disabled-", buttons());
        // Each pair is an explain button and the message its dialog must show; the positive button
        // closes the dialog, and idling lets the dismissal finish before isShowing is checked.
        int[][] explained = {{R.id.playing_voice_engine, R.string.settings_button_engine_exp},
                {R.id.playing_voice_type, R.string.settings_button_voice_exp},
                {R.id.playing_voice_new, R.string.settings_button_new_exp},
                {R.id.playing_voice_speed, R.string.settings_button_speed_exp},
                {R.id.playing_voice_max, R.string.settings_button_max_exp},
                {R.id.playing_voice_timer, R.string.settings_button_timer_exp}};
        for (int[] pair : explained) {
            click(pair[0]);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            assertEquals(listen.getString(pair[1]), shadowOf(dialog).getMessage().toString());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(dialog.isShowing());
        }
    }

    /** Issue 6, Done when 2: play new speaks the play texts newest first; pause, resume, stop saving the newest id; then new-only plays only newer statuses. */
    @Test
    public void playNewPauseResumeStopThenNewOnly() throws Exception {
        signIn();
        long original = post("alice", "Spring is here http://example.com/x");
        repost("bob", original, "What a view!");
        long newest = post("alice", "Hello from alice [哈哈]");
        open();
        // At 50 ms per character the first text is still being spoken when pause is pressed.
        System.setProperty("baidu.tts.msPerChar", "50");
        click(R.id.playing_new);
        assertEquals("new_on- stop+ pause+ resume_disabled-", buttons());
        waitFor(() -> spoken().size() == 1 && manager.getCurrentPlayingState() == PlayerState.PLAYING);
        click(R.id.playing_pause);
        assertEquals(PlayerState.PAUSED, manager.getCurrentPlayingState());
        assertEquals("new_disabled- stop+ pause_on- resume+", buttons());
        // Spins the main looper for two real seconds while paused to show that no further text
        // starts.
        long end = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, spoken().size());
        assertEquals(PlayerState.PAUSED, manager.getCurrentPlayingState());
        System.setProperty("baidu.tts.msPerChar", "1");
        click(R.id.playing_resume);
        assertEquals("new_disabled- stop+ pause+ resume_on-", buttons());
        waitFor(() -> spoken().size() == 3);
        // Statuses are spoken newest first, and bob's repost is spoken as one text that names the
        // original and then adds bob's words.
        assertEquals(Arrays.asList("alice说:Hello from alice [哈哈]。",
                "alice发布原微博：alice:Spring is here http://example.com/x。对此，bob说:What a view!。",
                "alice说:Spring is here http://example.com/x。"), spoken());
        click(R.id.playing_stop);
        assertEquals(PlayerState.STOPPED, manager.getCurrentPlayingState());
        assertEquals("new+ stop_disabled- pause_disabled- resume_disabled-", buttons());
        // Stopping stores the id of the newest status that was played, so new-only later starts
        // after it.
        assertEquals(newest, SettingsStore.getPlayingVoiceSinceMsgId());

        post("bob", "First new one");
        post("alice", "Second new one");
        choose(R.id.playing_voice_new_options, 1);
        assertTrue(SettingsStore.isPlayingVoiceNew());
        startNew();
        waitStopped(listen.getString(R.string.player_stopped_reason_play_new_done));
        // Only the two posts made after the stored id are spoken, newest first, and play then
        // stops with play_new_done.
        assertEquals(Arrays.asList("alice说:Second new one。", "bob说:First new one。"), spoken().subList(3, 5));
        assertEquals(5, spoken().size());
    }

    /** Issue 16, find 17: the engine's report of a stop lands after new has started; new-only then stops with nothing new, and new starts once more. */
    @Test
    public void lateStopReportLeavesNewWorking() throws Exception {
        signIn();
        // The stored id is the only post's, so new-only finds nothing newer.
        SettingsStore.setPlayingVoiceSinceMsgId(post("alice", "Hello"));
        assertTrue(manager.changeVoiceEngine());
        open();
        choose(R.id.playing_voice_new_options, 1);
        click(R.id.playing_new);
        // Sends the engine's stopped report by hand just after new, the late report this test is
        // about; the player must still stop with play_new_done and accept new again.
        engine().notifyPlayingStateChanged(PlayerState.STOPPED);
        waitStopped(listen.getString(R.string.player_stopped_reason_play_new_done));
        startNew();
        assertTrue(spoken().isEmpty());
    }

    /** Issue 16, find 18: a speech error (no token) ends that text, so play goes on and new-only stops when done. */
    @Test
    public void speechErrorMovesOnToTheNextText() throws Exception {
        signIn();
        post("alice", "One");
        post("bob", "Two");
        open();
        // With the token service stopped and the Baidu token cleared, every text fails to speak,
        // yet play moves through both and stops as done with nothing spoken.
        oauth.stop();
        TokenManager.getInstance(listen).clearToken();
        choose(R.id.playing_voice_new_options, 1);
        click(R.id.playing_new);
        waitStopped(listen.getString(R.string.player_stopped_reason_play_new_done));
        assertTrue(spoken().isEmpty());
    }

    /** Issue 6, Done when 2: with a max-items choice (5 posts) it stops after five with reach_max_item. */
    @Test
    public void maxItemsStops() throws Exception {
        signIn();
        for (int i = 1; i <= 7; i++) {
            post(i % 2 == 0 ? "alice" : "bob", "Post number " + i);
        }
        open();
        // Option 1 is five items, so of seven posts only five are spoken; post 7 is bob's and
        // comes first, then alice's post 6.
        choose(R.id.playing_voice_max_options, 1);
        assertEquals(5, SettingsStore.getPlayingVoiceMaxValue());
        click(R.id.playing_new);
        waitStopped(listen.getString(R.string.player_stopped_reason_reach_max_item));
        assertEquals(5, spoken().size());
        assertEquals("alice说:Post number 6。", spoken().get(1));
    }

    /** Issue 6, Done when 2: with a timer choice it stops after the minutes with the timeout reason. */
    @Test
    public void timerStops() throws Exception {
        signIn();
        post("alice", "A long status that takes a while to read aloud");
        open();
        choose(R.id.playing_voice_timer_options, 1);
        assertEquals(5, SettingsStore.getPlayingVoiceTimerValue());
        // At 200 ms per character the one status keeps the player busy; the wait needs the
        // listener to have seen refresh_error_no_content while the state is still PLAYING.
        System.setProperty("baidu.tts.msPerChar", "200");
        List<String> messages = new ArrayList<>();
        VoiceEngineManager.registerOnPlayerStateChanged((state, message) -> messages.add(message));
        click(R.id.playing_new);
        waitFor(() -> messages.contains(listen.getString(R.string.refresh_error_no_content))
                && manager.getCurrentPlayingState() == PlayerState.PLAYING);
        // Moves the main looper clock five minutes on, which must stop play with the timer
        // message.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        waitStopped("Stopped after the 5-minute timer.");
    }

    /** Issue 6, Done when 2 (error path): a token error on the fetch stops the player and opens the sign-in screen. */
    @Test
    public void tokenErrorStopsAndOpensSignIn() throws Exception {
        signIn();
        post("alice", "Hello");
        // Tokens lapse before the screen opens, so the first fetch fails: play stops with the
        // not-authenticated reason, sign-in starts and nothing is spoken.
        weibo.expireTokens("weibo_user");
        open();
        click(R.id.playing_new);
        waitStopped(listen.getString(R.string.refresh_error_not_authenticated_or_expired));
        assertEquals(SinaWeiboAuthActivity.class.getName(),
                shadowOf(listen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(spoken().isEmpty());
    }
}
