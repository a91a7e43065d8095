/*
 * Called by BaseVoiceEngine's notify methods with progress and state changes.
 */
package com.quanovo.app.makevoice.voiceengine;

public interface PlayingStateListener {

	public void onPlayingProgressChanged(int progress);

	public void onPlayingStateChanged(PlayerState playerState);
}
