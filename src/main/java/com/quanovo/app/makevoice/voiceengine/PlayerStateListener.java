/*
 * Receives player state broadcasts with a detail message from VoiceEngineManager.
 */
package com.quanovo.app.makevoice.voiceengine;

public interface PlayerStateListener {

	public void onPlayerStateChanged(PlayerState playerState, String detailMessage);
}
