/*
 * Hands its own identity to the player's play loop, which exits once another thread replaces it.
 */
package com.quanovo.app.makevoice.voiceengine;

class PlayingThread extends Thread {
	final VoicePlayer player;

	PlayingThread(VoicePlayer player) {
		super();
		this.player = player;
	}

	@Override
	public void run() {
        player.runPlayLoop(this);
	}
}
