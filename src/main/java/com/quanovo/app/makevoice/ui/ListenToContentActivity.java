/*
 * Shows the voice playback screen. Six spinners read their choices from SettingsStore and write
 * changes back, each with an explanation button beside it, and new/stop/pause/resume buttons drive
 * the shared VoiceEngineManager. Each play action changes the buttons only when the manager
 * reports success, and each show*State method sets every play button's enabled flag and drawable
 * together so the screen matches one player state. While resumed, the activity receives player
 * state callbacks and returns to the stopped look when playback stops or goes idle. Spinner events
 * are ignored until the user touches the screen, and a sentinel tag stops forced resets from
 * overwriting saved settings.
 */
package com.quanovo.app.makevoice.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.quanovo.app.makevoice.Application;
import com.quanovo.app.makevoice.R;
import com.quanovo.app.makevoice.auth.AccountPreferences;
import com.quanovo.app.makevoice.auth.AuthHelper;
import com.quanovo.app.makevoice.settings.SettingsStore;
import com.quanovo.app.makevoice.voiceengine.PlayerState;
import com.quanovo.app.makevoice.voiceengine.PlayerStateListener;
import com.quanovo.app.makevoice.voiceengine.VoiceEngineManager;

/**
 * The activity is its own click, spinner-selection and player-state listener, so onClick and
 * onItemSelected tell their sources apart by switching on the view id.
 */
public class ListenToContentActivity extends BaseAccountActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener, PlayerStateListener {

    private LinearLayout bottomButtonsLayout;
    private ImageButton bottomTextButton;
    private ImageButton bottomVoiceButton;
    private ImageButton bottomMeButton;

    /**
     * True only between the end of onResume and onPause; onPlayerStateChanged checks it before
     * showing a toast.
     */
    private boolean resumed = false;
    /**
     * Set by onUserInteraction and never cleared. Until it is true, onItemSelected drops every
     * event, so selections reported while the spinners are first laid out cannot write to
     * SettingsStore.
     */
    private boolean userInteracted = false;

    /**
     * Identity sentinel placed on a spinner's tag and compared with ==, so no other tag value can
     * match it by accident.
     */
    private Object disabledTag = new Object();

    // Buttons
    Button engineButton;
    Button typeButton;
    Button newVoiceButton;
    Button speedButton;
    Button maxButton;
    Button timerButton;

    // Spinners
    Spinner engineSpinner;
    Spinner typeSpinner;
    Spinner newVoiceSpinner;
    Spinner speedSpinner;
    Spinner maxSpinner;
    Spinner timerSpinner;

    // Play
    ImageButton playNewButton;
    ImageButton playStopButton;
    ImageButton playPauseButton;
    ImageButton playResumeButton;

    /**
     * The manager is a process-wide singleton, so playback state outlives this activity; onResume
     * reads it back to rebuild the buttons.
     */
    VoiceEngineManager voiceEngineManager = VoiceEngineManager.getInstance();

    /**
     * Builds a spinner adapter from a string-array resource, using the platform's standard item
     * and drop-down row layouts.
     */
    private ArrayAdapter createSpinnerAdapter(int arrayId) {
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, arrayId,
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    /**
     * Shows the given text under the shared explanation title, with a single OK button handled by
     * DismissDialogListener.
     */
    private void showExplanationDialog(String message) {
        new AlertDialog.Builder(this)
          .setTitle(getString(R.string.settings_button_title_exp))
          .setMessage(message)
          .setPositiveButton(android.R.string.ok, new DismissDialogListener(this))
          .create()
          .show();
    }

    /**
     * The type and speed spinners are enabled only if the current engine supports changing them;
     * otherwise they stay disabled even when enabled is true. The other four spinners simply
     * follow the flag.
     */
    private void setControlsEnabled(boolean enabled) {
        engineSpinner.setEnabled(enabled);
        if (voiceEngineManager.supportVoicerChange()) {
            typeSpinner.setEnabled(enabled);
        } else {
            typeSpinner.setEnabled(false);
        }
        newVoiceSpinner.setEnabled(enabled);
        if (voiceEngineManager.supportSpeedChange()) {
            speedSpinner.setEnabled(enabled);
        } else {
            speedSpinner.setEnabled(false);
        }
        maxSpinner.setEnabled(enabled);
        timerSpinner.setEnabled(enabled);
    }

    /**
     * Only the stopped state enables the settings spinners, so the engine and other options can
     * change only while nothing is playing.
     */
    private void showStoppedState() {
        setControlsEnabled(true);

        playNewButton.setEnabled(true);
        playNewButton.setBackgroundResource(R.drawable.listen_play_new);
        playStopButton.setEnabled(false);
        playStopButton.setBackgroundResource(R.drawable.listen_play_stop_disabled);
        playPauseButton.setEnabled(false);
        playPauseButton.setBackgroundResource(R.drawable.listen_play_pause_disabled);
        playResumeButton.setEnabled(false);
        playResumeButton.setBackgroundResource(R.drawable.listen_play_resume_disabled);
    }

    /**
     * The new button stays disabled here but shows its "on" drawable to mark that playback is
     * running.
     */
    private void showPlayingState() {
        setControlsEnabled(false);

        playNewButton.setEnabled(false);
        playNewButton.setBackgroundResource(R.drawable.listen_play_new_on);
        playStopButton.setEnabled(true);
        playStopButton.setBackgroundResource(R.drawable.listen_play_stop);
        playPauseButton.setEnabled(true);
        playPauseButton.setBackgroundResource(R.drawable.listen_play_pause);
        playResumeButton.setEnabled(false);
        playResumeButton.setBackgroundResource(R.drawable.listen_play_resume_disabled);
    }

    /**
     * Pause shows its "on" drawable, and resume becomes the only way forward besides stop.
     */
    private void showPausedState() {
        setControlsEnabled(false);

        playNewButton.setEnabled(false);
        playNewButton.setBackgroundResource(R.drawable.listen_play_new_disabled);
        playStopButton.setEnabled(true);
        playStopButton.setBackgroundResource(R.drawable.listen_play_stop);
        playPauseButton.setEnabled(false);
        playPauseButton.setBackgroundResource(R.drawable.listen_play_pause_on);
        playResumeButton.setEnabled(true);
        playResumeButton.setBackgroundResource(R.drawable.listen_play_resume);
    }

    private void showResumedState() {
        setControlsEnabled(false);

        playNewButton.setEnabled(false);
        playNewButton.setBackgroundResource(R.drawable.listen_play_new_disabled);
        playStopButton.setEnabled(true);
        playStopButton.setBackgroundResource(R.drawable.listen_play_stop);
        playPauseButton.setEnabled(true);
        playPauseButton.setBackgroundResource(R.drawable.listen_play_pause);
        playResumeButton.setEnabled(false);
        playResumeButton.setBackgroundResource(R.drawable.listen_play_resume_on);
    }

    /**
     * Used while the manager is playing directly. All four play buttons and every spinner are
     * disabled, so this screen cannot interfere with that playback.
     */
    private void showDisabledState() {
        setControlsEnabled(false);

        playNewButton.setEnabled(false);
        playNewButton.setBackgroundResource(R.drawable.listen_play_new_disabled);
        playStopButton.setEnabled(false);
        playStopButton.setBackgroundResource(R.drawable.listen_play_stop_disabled);
        playPauseButton.setEnabled(false);
        playPauseButton.setBackgroundResource(R.drawable.listen_play_pause_disabled);
        playResumeButton.setEnabled(false);
        playResumeButton.setBackgroundResource(R.drawable.listen_play_resume_disabled);
    }

    /**
     * Must run after setContentView, because every field it fills comes from findViewById on the
     * inflated layout.
     */
    private void initViews() {
        // Init buttons
        engineButton = (Button) findViewById(R.id.playing_voice_engine);
        typeButton = (Button) findViewById(R.id.playing_voice_type);
        newVoiceButton = (Button) findViewById(R.id.playing_voice_new);
        speedButton = (Button) findViewById(R.id.playing_voice_speed);
        maxButton = (Button) findViewById(R.id.playing_voice_max);
        timerButton = (Button) findViewById(R.id.playing_voice_timer);
        engineButton.setOnClickListener(this);
        typeButton.setOnClickListener(this);
        newVoiceButton.setOnClickListener(this);
        speedButton.setOnClickListener(this);
        maxButton.setOnClickListener(this);
        timerButton.setOnClickListener(this);

        // Init spinners
        engineSpinner = (Spinner) findViewById(R.id.playing_voice_engine_options);
        typeSpinner = (Spinner) findViewById(R.id.playing_voice_type_options);
        newVoiceSpinner = (Spinner) findViewById(R.id.playing_voice_new_options);
        speedSpinner = (Spinner) findViewById(R.id.playing_voice_speed_options);
        maxSpinner = (Spinner) findViewById(R.id.playing_voice_max_options);
        timerSpinner = (Spinner) findViewById(R.id.playing_voice_timer_options);
        // Init spinner adapters
        ArrayAdapter voiceEngineAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item,
                SettingsStore.getVoiceEngineTitles());
        voiceEngineAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        engineSpinner.setAdapter(voiceEngineAdapter);
        // Passing false selects the saved index without animating the change.
        engineSpinner.setSelection(SettingsStore.getVoiceEngine(), false);
        ArrayAdapter playingVoiceTypeAdapter = createSpinnerAdapter(R.array.playing_voice_type_options);
        typeSpinner.setAdapter(playingVoiceTypeAdapter);
        typeSpinner.setSelection(SettingsStore.getPlayingVoiceType(), false);
        ArrayAdapter playingVoiceNewAdapter = createSpinnerAdapter(R.array.playing_voice_new_options);
        newVoiceSpinner.setAdapter(playingVoiceNewAdapter);
        newVoiceSpinner.setSelection(SettingsStore.getPlayingVoiceNew(), false);
        ArrayAdapter playingVoiceSpeedAdapter = createSpinnerAdapter(R.array.playing_voice_speed_options);
        speedSpinner.setAdapter(playingVoiceSpeedAdapter);
        speedSpinner.setSelection(SettingsStore.getPlayingVoiceSpeed(), false);
        ArrayAdapter playingVoiceMaxAdapter = createSpinnerAdapter(R.array.playing_voice_max_options);
        maxSpinner.setAdapter(playingVoiceMaxAdapter);
        maxSpinner.setSelection(SettingsStore.getPlayingVoiceMax(), false);
        ArrayAdapter playingVoiceTimerAdapter = createSpinnerAdapter(R.array.playing_play_timer_options);
        timerSpinner.setAdapter(playingVoiceTimerAdapter);
        timerSpinner.setSelection(SettingsStore.getPlayingVoiceTimer(), false);
        // Listen to selection changes
        engineSpinner.setOnItemSelectedListener(this);
        typeSpinner.setOnItemSelectedListener(this);
        newVoiceSpinner.setOnItemSelectedListener(this);
        speedSpinner.setOnItemSelectedListener(this);
        maxSpinner.setOnItemSelectedListener(this);
        timerSpinner.setOnItemSelectedListener(this);

        // Init play buttons
        playNewButton = (ImageButton) findViewById(R.id.playing_new);
        playStopButton = (ImageButton) findViewById(R.id.playing_stop);
        playPauseButton = (ImageButton) findViewById(R.id.playing_pause);
        playResumeButton = (ImageButton) findViewById(R.id.playing_resume);
        // Register listeners
        playNewButton.setOnClickListener(this);
        playStopButton.setOnClickListener(this);
        playPauseButton.setOnClickListener(this);
        playResumeButton.setOnClickListener(this);
    }

    /**
     * Marks only the voice tab as selected. It is called from onResume because the text and me
     * handlers set other tabs as selected before leaving.
     */
    public void selectVoiceTab() {
        bottomTextButton.setSelected(false);
        bottomVoiceButton.setSelected(true);
        bottomMeButton.setSelected(false);
    }

    // PlayerStateListener

    @Override
    public void onPlayerStateChanged(PlayerState state, String message) {
        // Only STOPPED and IDLE change the screen here; the other states come from this activity's
        // own button handlers, which already updated the buttons.
        switch (state) {
        case STOPPED:
        case IDLE:
            showStoppedState();
            // A toast is shown only while the activity is in the foreground and the message has
            // text. An empty or null message stops playback quietly.
            if (resumed && message != null && !message.isEmpty()) {
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            }
            break;
        }
        // Handle some error conditions specially
        if (message != null) {
            if (message.equals(getString(R.string.refresh_error_not_authenticated_or_expired)))
                Application.startSinaWeiboAuth(this);
        }
    }

    // BaseAccountActivity

    @Override
    public void onAccountInfoUpdated() {
        super.onAccountInfoUpdated();

        // On logout, playback is stopped, and the buttons are reset only if the manager confirms
        // the stop.
        if (!AccountPreferences.isLoggedIn()) {
            if (voiceEngineManager.stopPlaying()) {
                showStoppedState();
            }
        }
    }

    // Activity

    @Override
    public void onBackPressed() {
        // Sends the whole task to the background instead of finishing, so this activity and any
        // running playback survive the back key.
        moveTaskToBack(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listen_to_content_layout);

        bottomButtonsLayout = (LinearLayout) findViewById(R.id.bottom_buttons_layout);
        bottomTextButton = (ImageButton) findViewById(R.id.bottom_button_text);
        bottomVoiceButton = (ImageButton) findViewById(R.id.bottom_button_voice);
        bottomMeButton = (ImageButton) findViewById(R.id.bottom_button_me);

        initViews();

        // Views are set up first, so the screen is complete even when authorization starts right
        // away.
        if (!AuthHelper.isAuthorized()) {
            Application.startSinaWeiboAuth(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Unregistering here pairs with the registration in onResume, so callbacks reach this
        // activity only while it is in the foreground.
        VoiceEngineManager.unregisterOnPlayerStateChanged(this);
        resumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        selectVoiceTab();

        // A pending update swaps the bottom bar background for the variant with a dot.
        if (SettingsStore.isUpdateAvailable()) {
            bottomButtonsLayout.setBackgroundResource(R.drawable.bottom_button_bg_dot);
        }

        // Direct playback takes priority over the stored player state and locks every control.
        if (voiceEngineManager.isDirectlyPlaying()) {
            showDisabledState();
        } else {
            switch (voiceEngineManager.getCurrentPlayingState()) {
            case IDLE:
            case STOPPED:
                showStoppedState();
                break;
            case PLAYING:
                showPlayingState();
                break;
            case PAUSED:
                showPausedState();
                break;
            case RESUMED:
                showResumedState();
                break;
            }
        }

        // The listener is registered only after the buttons match the manager's current state, so
        // later callbacks start from a consistent screen.
        VoiceEngineManager.registerOnPlayerStateChanged(this);
        resumed = true;

        // When SettingsStore reports a push message to display, PushMessageActivity opens on top
        // of this screen on each resume.
        if (SettingsStore.isDisplayPushMessage()) {
            startActivity(new Intent(this, PushMessageActivity.class));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        userInteracted = true;
    }

    /**
     * The public (View) signature is the form a layout's android:onClick attribute requires.
     * REORDER_TO_FRONT brings an existing DefaultDisplayActivity forward instead of stacking a new
     * one.
     */
    public void onBottomButtonTextClicked(View v) {
        bottomVoiceButton.setSelected(false);
        v.setSelected(true);
        Intent intent = new Intent(this, DefaultDisplayActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    public void onBottomButtonVoiceClicked(View v) {
    }

    /**
     * Unlike the text tab, no reorder flag is set, so each click starts a new MeActivity.
     */
    public void onBottomButtonMeClicked(View v) {
        bottomVoiceButton.setSelected(false);
        v.setSelected(true);
        startActivity(new Intent(this, MeActivity.class));
    }

    public void onBottomButtonPostClicked(View v) {
        startActivity(new Intent(this, DefaultPostActivity.class));
    }

    // OnClickListener

    @Override
    public void onClick(View v) {
        // The six settings buttons only open explanation dialogs. The four play buttons call the
        // manager and switch the screen only when the call returns true, so a refused action
        // leaves the buttons unchanged.
        switch (v.getId()) {
        case R.id.playing_voice_engine:
            showExplanationDialog(getString(R.string.settings_button_engine_exp));
            break;
        case R.id.playing_voice_type:
            showExplanationDialog(getString(R.string.settings_button_voice_exp));
            break;
        case R.id.playing_voice_new:
            showExplanationDialog(getString(R.string.settings_button_new_exp));
            break;
        case R.id.playing_voice_speed:
            showExplanationDialog(getString(R.string.settings_button_speed_exp));
            break;
        case R.id.playing_voice_max:
            showExplanationDialog(getString(R.string.settings_button_max_exp));
            break;
        case R.id.playing_voice_timer:
            showExplanationDialog(getString(R.string.settings_button_timer_exp));
            break;
        case R.id.playing_new:
            if (voiceEngineManager.startPlaying()) {
                showPlayingState();
            }
            break;
        case R.id.playing_stop:
            if (voiceEngineManager.stopPlaying()) {
                showStoppedState();
            }
            break;
        case R.id.playing_pause:
            if (voiceEngineManager.pausePlaying()) {
                showPausedState();
            }
            break;
        case R.id.playing_resume:
            if (voiceEngineManager.resumePlaying()) {
                showResumedState();
            }
            break;
        }
    }

    // OnItemSelectedListener

    @Override
    public void onItemSelected(AdapterView<?> spinner, View view, int position, long id) {
        // Once the user has interacted, setSelection calls made from code below also pass this
        // check and are handled like user choices.
        if (!userInteracted)
            return;
        switch (spinner.getId()) {
        case R.id.playing_voice_engine_options:
            // The new engine is saved before the support checks below, so supportVoicerChange and
            // supportSpeedChange answer for the engine just chosen.
            SettingsStore.setVoiceEngine(position);
            if (voiceEngineManager.supportVoicerChange()) {
                typeSpinner.setEnabled(true);
                // Restores the saved type. The event this fires writes the same value back, so the
                // stored type does not change.
                typeSpinner.setSelection(SettingsStore.getPlayingVoiceType());
            } else {
                typeSpinner.setEnabled(false);
                // Tag before setSelection, so the handler below discards the resulting event and
                // keeps the saved type. Selecting the shown position fires no event, so no tag then.
                if (typeSpinner.getSelectedItemPosition() != 0)
                    typeSpinner.setTag(disabledTag);
                typeSpinner.setSelection(0);
            }
            // Speed follows the same pattern as type. For example, if the saved speed is 2 and the
            // new engine cannot change speed, the spinner shows position 2, so the tag is set and
            // setSelection(0) runs; the resulting event with position 0 finds the tag, clears it,
            // and the stored 2 is kept. If the spinner already shows 0, no event fires, so no tag
            // is set and none is left behind.
            if (voiceEngineManager.supportSpeedChange()) {
                speedSpinner.setEnabled(true);
                speedSpinner.setSelection(SettingsStore.getPlayingVoiceSpeed());
            } else {
                speedSpinner.setEnabled(false);
                if (speedSpinner.getSelectedItemPosition() != 0)
                    speedSpinner.setTag(disabledTag);
                speedSpinner.setSelection(0);
            }
            break;
        case R.id.playing_voice_type_options:
            // A tagged event comes from the forced reset to 0. It is consumed without saving, and
            // clearing the tag lets the next real choice be stored.
            if (typeSpinner.getTag() == disabledTag) {
                typeSpinner.setTag(null);
            } else {
                SettingsStore.setPlayingVoiceType(position);
            }
            break;
        case R.id.playing_voice_new_options:
            // The new-voice, max and timer choices have no engine dependency and are saved as
            // their raw positions.
            SettingsStore.setPlayingVoiceNew(position);
            break;
        case R.id.playing_voice_speed_options:
            if (speedSpinner.getTag() == disabledTag) {
                speedSpinner.setTag(null);
            } else {
                SettingsStore.setPlayingVoiceSpeed(position);
            }
            break;
        case R.id.playing_voice_max_options:
            SettingsStore.setPlayingVoiceMax(position);
            break;
        case R.id.playing_voice_timer_options:
            SettingsStore.setPlayingVoiceTimer(position);
            break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> spinner) {
    }
}
